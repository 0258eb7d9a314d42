/*
 * Presents a recommended app with its name, description and icon, plus an install button that
 * opens its store page. showMoreApp resolves the reward's fields into a Bundle under ARG_ keys. It
 * then shows a fresh fragment, replacing any earlier one under the same tag. onCreateDialog reads
 * those arguments back into fields, fills the inflated layout and wires the two buttons. Arguments
 * must be set before the dialog is created, as showMoreApp does, because onCreateDialog calls
 * getArguments() without a null check.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.common.base.reward.AppReward;
import com.lordavia.magicvideomaker.utils.StoreLinks;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 推荐应用对话框
 */

public class AwardMoreAppDialog extends DialogFragment {
    private Button installButton;
    private Button okButton;
    private TextView appNameView;
    private TextView appDescView;
    private ImageView appIconView;
    private String appName;
    private String appDesc;
    private int appIconRes;

    private String appUrl;

    public static AwardMoreAppDialog newInstance() {
        AwardMoreAppDialog fragment = new AwardMoreAppDialog();
        fragment.setStyle(R.style.LuckyRollerFragmentDialog, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The values are kept in fields because the install listener reads appUrl only when it is
        // tapped.
        appName = getArguments().getString("ARG_APP_NAME");
        appDesc = getArguments().getString("ARG_APP_DESC");
        // getInt returns 0 when the icon key is absent.
        appIconRes = getArguments().getInt("ARG_APP_ICON");
        appUrl = getArguments().getString("ARG_APP_URL");

        View view = View.inflate(getActivity(), R.layout.dlg_award_more_app, null);
        appNameView = (TextView) view.findViewById(R.id.app_name);
        appNameView.setText(appName);
        appDescView = (TextView) view.findViewById(R.id.app_desc);
        appDescView.setText(appDesc);
        appIconView = (ImageView) view.findViewById(R.id.app_icon);
        appIconView.setImageResource(appIconRes);

        installButton = (Button) view.findViewById(R.id.btn_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store entry through StoreLinks with the URL from the arguments. The
                // dialog stays open afterwards.
                StoreLinks.openMarketApp(getActivity(), appUrl);
            }
        });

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
     * Any instance already under the "AwardMoreAppDlg" tag is passed to ft.remove first. Name and
     * description are resolved with context while the arguments are filled in.
     */
    public static AwardMoreAppDialog showMoreApp(Context context, FragmentManager fm, AppReward info) {
        FragmentTransaction ft = fm.beginTransaction();
        AwardMoreAppDialog fragment = (AwardMoreAppDialog) fm.findFragmentByTag("AwardMoreAppDlg");
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = AwardMoreAppDialog.newInstance();
        Bundle args = new Bundle();
        args.putCharSequence("ARG_APP_NAME", info.getName(context));
        args.putInt("ARG_APP_ICON", info.getIconRes());
        args.putString("ARG_APP_URL", info.getUrl());
        args.putString("ARG_APP_DESC", info.getDesc(context));
        fragment.setArguments(args);
        fragment.show(ft, "AwardMoreAppDlg");
        return fragment;
    }
}
