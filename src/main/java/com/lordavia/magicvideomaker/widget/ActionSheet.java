package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.pro.reversevideomakerhr.R;

/**
 * A dialog at the bottom of the screen with an optional title and the rows that are set: two
 * items and a positive and a negative button. A click on a row runs its listener, if any, and
 * closes the sheet.
 */
public class ActionSheet extends Dialog {

    public ActionSheet(Context context) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.action_sheet);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleId);
        title.setVisibility(View.VISIBLE);
    }

    public void setFirstItem(int textId, View.OnClickListener listener) {
        setRow(R.id.firstItem, textId, listener);
    }

    public void setSecondItem(int textId, View.OnClickListener listener) {
        setRow(R.id.secondItem, textId, listener);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setRow(R.id.positive, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setRow(R.id.negative, textId, listener);
    }

    private void setRow(int viewId, int textId, final View.OnClickListener listener) {
        TextView row = (TextView) findViewById(viewId);
        row.setText(textId);
        row.setVisibility(View.VISIBLE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
