/*
 * Shows a non-cancelable reward dialog that embeds a small native ad from NativeAdManager above an
 * OK button. showNativeAd replaces any instance under its tag with a fresh one. onCreateDialog
 * inflates the layout, puts the ad view into the frame when one is returned, and wraps the result
 * in a Dialog with the LuckyRollerFragmentDialog style.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.common.base.reward.ThankYouReward;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 原生广告奖励对话框
 */

public class AwardNativeAdDialog extends DialogFragment {
    private Button okButton;


    private static AwardNativeAdDialog newInstance() {
        AwardNativeAdDialog fragment = new AwardNativeAdDialog();
        fragment.setStyle(R.style.LuckyRollerFragmentDialog, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the OK button closes this dialog; back presses and outside touches are ignored.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dlg_award_native_ad, null);
        FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.frame_ad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View nativeAd = NativeAdManager.getInstance().getAdView(NativeAdManager.smallNativeAd, new NativeAdProvider.Listener() {
            
        });
        // When no ad view is returned, the frame keeps whatever content the layout declares.
        if(nativeAd!=null) {
            // Clearing the frame first leaves exactly one ad child in it.
            adContainer.removeAllViews();
            adContainer.addView(nativeAd);
        }
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dlg = new Dialog(getContext(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }


    /**
     * Any instance already under the "AwardNativeAdDlg" tag is passed to ft.remove first. The adInfo
     * argument is not read.
     */
    public static AwardNativeAdDialog showNativeAd(FragmentManager fm, ThankYouReward adInfo) {
        FragmentTransaction ft = fm.beginTransaction();
        AwardNativeAdDialog fragment = (AwardNativeAdDialog) fm.findFragmentByTag("AwardNativeAdDlg");
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = AwardNativeAdDialog.newInstance();
        fragment.show(ft, "AwardNativeAdDlg");
        return fragment;
    }
}
