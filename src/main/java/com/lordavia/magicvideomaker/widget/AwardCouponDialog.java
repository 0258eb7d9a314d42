/*
 * Shows a non-cancelable reward dialog with a coupon code that the user can copy to the clipboard.
 * showCoupon swaps any earlier instance under the same tag for a fresh one. onCreateDialog then
 * reads the code from the default shared preferences and builds the description from two string
 * resources. It also wires the OK and copy buttons. The code comes only from preferences, so it
 * must already be saved under KEY_COUPON_CODE when the dialog builds its view.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.base.reward.FreeCouponReward;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 优惠券奖励对话框
 */

public class AwardCouponDialog extends DialogFragment {
    private TextView descView;

    private TextView couponCodeView;

    /**
     * Any instance already registered under "AwardCouponDlg" is passed to ft.remove before a new one is
     * created under the same tag. The couponInfo argument is not read.
     */
    public static AwardCouponDialog showCoupon(FragmentManager fm, FreeCouponReward couponInfo) {
        FragmentTransaction ft = fm.beginTransaction();
        AwardCouponDialog fragment = (AwardCouponDialog) fm.findFragmentByTag("AwardCouponDlg");
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = AwardCouponDialog.newInstance();
        fragment.show(ft, "AwardCouponDlg");
        return fragment;
    }


    private static AwardCouponDialog newInstance() {
        AwardCouponDialog fragment = new AwardCouponDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog, so only the OK button's
        // dismiss() ends it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dlg_award_coupon, null);
        couponCodeView = (TextView) view.findViewById(R.id.coupon_code);
        SharedPreferences prefs = MagicVideoMakerApp.getAppContext().getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF,
                Context.MODE_PRIVATE);
        // An absent key yields null, which leaves the code view empty.
        String code = prefs.getString("KEY_COUPON_CODE", null);
        couponCodeView.setText(code);
        descView = (TextView) view.findViewById(R.id.desc);
        // note_congratulation is used as a format string, with the free-coupon label as its
        // argument.
        descView.setText(String.format(getString(R.string.note_congratulation), getString(R.string.label_free_coupon)));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code view shows, which is the preference value read when the
                // view was built.
                ClipData clip = ClipData.newPlainText("coupon code", couponCodeView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.note_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        // Built on getContext() with the LuckyRollerFragmentDialog style, holding the inflated layout.
        Dialog dlg = new Dialog(getContext(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }
}
