/*
 * Shows a congratulation dialog for an ad-removal reward. showNoAd puts the reward's resolved
 * title into the fragment arguments and shows a fresh instance under its tag. onCreateDialog
 * formats that title into the note_congratulation string and wires the OK button to dismiss the
 * dialog.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lordavia.common.base.reward.NoAdReward;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 去广告奖励对话框
 */

public class AwardNoAdDialog extends DialogFragment {
    private TextView descView;

    /**
     * Any instance already under the "AwardNoAdDlg" tag is passed to ft.remove first. Only the title is
     * passed on, resolved with context.
     */
    public static AwardNoAdDialog showNoAd(Context context, FragmentManager fm, NoAdReward adInfo) {
        FragmentTransaction ft = fm.beginTransaction();
        AwardNoAdDialog fragment = (AwardNoAdDialog) fm.findFragmentByTag("AwardNoAdDlg");
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = AwardNoAdDialog.newInstance();
        Bundle args = new Bundle();
        args.putString("ARG_TITLE", adInfo.getTitle(context));
        fragment.setArguments(args);
        fragment.show(ft, "AwardNoAdDlg");
        return fragment;
    }


    /**
     * This factory is private, so showNoAd is the only path that creates the fragment, and it sets
     * ARG_TITLE before showing it.
     */
    private static AwardNoAdDialog newInstance() {
        AwardNoAdDialog fragment = new AwardNoAdDialog();
        fragment.setStyle(R.style.LuckyRollerFragmentDialog, 0);
        return fragment;
    }

    /**
     * setCancelable is not called here, unlike the coupon and native-ad dialogs, so a back press
     * can also close this one.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dlg_award_no_ad, null);
        descView = (TextView) view.findViewById(R.id.desc);
        final String adTitle = getArguments().getString("ARG_TITLE");
        descView.setText(String.format(getString(R.string.note_congratulation), adTitle));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dlg = new Dialog(getContext(), R.style.LuckyRollerFragmentDialog);
        dlg.setContentView(view);
        return dlg;
    }

}
