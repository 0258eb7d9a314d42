/*
 * Stand-in for the maker's lucky-roller reward library (outside code): the reward types the app
 * builds its list from and the members it calls.
 */
package com.lordavia.common.base.reward;

import android.content.Context;

/** A recommended app: its name, description, icon and store page. */
public class AppReward extends RewardItem {
    private int descRes;
    private String packageName;

    public AppReward(int iconRes, int titleRes, int value) {
        super(iconRes, titleRes, value);
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setDescription(int descRes) {
        this.descRes = descRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName(Context context) {
        return getTitle(context);
    }

    public String getDesc(Context context) {
        return context.getString(descRes);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getUrl() {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
