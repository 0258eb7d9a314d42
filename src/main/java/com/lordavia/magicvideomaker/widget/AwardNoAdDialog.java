package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.g;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.view.View;
import android.widget.TextView;

import com.lordavia.lib.core.award.NoAdInfo;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 去广告奖励对话框
 */

public class AwardNoAdDialog extends g {
    private TextView descView;

    /**
     * Any instance already under the "AwardNoAdDlg" tag is passed to ft.a first. Only the title is
     * passed on, resolved with context.
     */
    public static AwardNoAdDialog showNoAd(Context context, m fm, NoAdInfo adInfo) {
        r ft = fm.a();
        AwardNoAdDialog fragment = (AwardNoAdDialog) fm.a("AwardNoAdDlg");
        if (fragment != null) {
            ft.a(fragment);
        }
        fragment = AwardNoAdDialog.newInstance();
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", adInfo.getTitle(context));
        fragment.g(args);
        fragment.a(ft, "AwardNoAdDlg");
        return fragment;
    }


    private static AwardNoAdDialog newInstance() {
        AwardNoAdDialog fragment = new AwardNoAdDialog();
        fragment.a(R.style.LuckyRollerFragmentDialog, 0);
        return fragment;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View view = View.inflate(i(), R.layout.dlg_award_no_ad, null);
        descView = (TextView) view.findViewById(R.id.desc);
        final String adTitle = h().getString("ARG_TITLE");
        // The title fills the format slot of the congratulation string.
        descView.setText(String.format(a(R.string.note_congratulation), adTitle));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
        Dialog dlg = new Dialog(j(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }

}
