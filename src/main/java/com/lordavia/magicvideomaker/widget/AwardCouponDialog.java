package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.b.g;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.lib.core.award.CouponInfo;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 优惠券奖励对话框
 */

public class AwardCouponDialog extends g {
    private TextView descView;

    private TextView couponCodeView;

    /**
     * Any instance already registered under "AwardCouponDlg" is passed to ft.a before a new one is
     * created under the same tag. The couponInfo argument is not read.
     */
    public static AwardCouponDialog showCoupon(m fm, CouponInfo couponInfo) {
        r ft = fm.a();
        AwardCouponDialog fragment = (AwardCouponDialog) fm.a("AwardCouponDlg");
        if (fragment != null) {
            ft.a(fragment);
        }
        fragment = AwardCouponDialog.newInstance();
        fragment.a(ft, "AwardCouponDlg");
        return fragment;
    }


    private static AwardCouponDialog newInstance() {
        AwardCouponDialog fragment = new AwardCouponDialog();
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Called with false as the fragment is set up.
        b(false);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View view = View.inflate(i(), R.layout.dlg_award_coupon, null);
        couponCodeView = (TextView) view.findViewById(R.id.coupon_code);
        // The code is read from the app's default preferences, not from couponInfo; it is null if
        // no code has been stored.
        SharedPreferences perf = MagicVideoMakerApp.getAppContext().getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF,
                Context.MODE_PRIVATE);
        String code = perf.getString("KEY_COUPON_CODE", null);
        couponCodeView.setText(code);
        descView = (TextView) view.findViewById(R.id.desc);
        descView.setText(String.format(a(R.string.note_congratulation), a(R.string.label_free_coupon)));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) i().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown, so the copy matches what the user sees.
                ClipData clip = ClipData.newPlainText("coupon code", couponCodeView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(i(), R.string.note_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        // Built on j() with the LuckyRollerFragmentDialog style, holding the inflated layout.
        Dialog dlg = new Dialog(j(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }
}
