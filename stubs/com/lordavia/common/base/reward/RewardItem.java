/*
 * Stand-in for the maker's lucky-roller reward library (outside code): the reward types the app
 * builds its list from and the members it calls.
 */
package com.lordavia.common.base.reward;

import android.content.Context;

public class RewardItem {
    protected int iconRes;
    protected int titleRes;
    /** The reward's worth as the list gives it; the draw does not weigh by it. */
    protected int value;

    public RewardItem(int iconRes, int titleRes, int value) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.value = value;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }
}
