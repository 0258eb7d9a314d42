package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.g;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.lib.core.ads.NativeAdListener;
import com.lordavia.lib.core.award.NativeAdInfo;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 原生广告奖励对话框
 */

public class AwardNativeAdDialog extends g {
    private Button okButton;


    private static AwardNativeAdDialog newInstance() {
        AwardNativeAdDialog fragment = new AwardNativeAdDialog();
        fragment.a(R.style.LuckyRollerFragmentDialog, 0);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        b(false);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View view = View.inflate(i(), R.layout.dlg_award_native_ad, null);
        FrameLayout adContainer = (FrameLayout) view.findViewById(R.id.frame_ad);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Asks the ad manager for the small native ad; if it returns null, the layout's own
        // contents of frame_ad stay in place.
        View nativeAd = NativeAdManager.getInstance().getNativeAdView(NativeAdManager.smallNativeAd, new NativeAdListener() {
            
        });
        if(nativeAd!=null) {
            adContainer.removeAllViews();
            adContainer.addView(nativeAd);
        }
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        Dialog dlg = new Dialog(j(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }


    /**
     * Any instance already under the "AwardNativeAdDlg" tag is passed to ft.a first. The adInfo
     * argument is not read.
     */
    public static AwardNativeAdDialog showNativeAd(m fm, NativeAdInfo adInfo) {
        r ft = fm.a();
        AwardNativeAdDialog fragment = (AwardNativeAdDialog) fm.a("AwardNativeAdDlg");
        if (fragment != null) {
            ft.a(fragment);
        }
        fragment = AwardNativeAdDialog.newInstance();
        fragment.a(ft, "AwardNativeAdDlg");
        return fragment;
    }
}
