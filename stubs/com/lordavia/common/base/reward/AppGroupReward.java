/*
 * Stand-in for the maker's lucky-roller reward library (outside code): the reward types the app
 * builds its list from and the members it calls.
 */
package com.lordavia.common.base.reward;

import java.util.ArrayList;
import java.util.List;

/** A slot on the roller that stands for one of several recommended apps. */
public class AppGroupReward extends RewardItem {
    private final List<AppReward> apps = new ArrayList<>();

    public AppGroupReward(int iconRes, int titleRes, int value) {
        super(iconRes, titleRes, value);
    }

    public void addApp(AppReward app) {
        apps.add(app);
    }

    public List<AppReward> getApps() {
        return apps;
    }
}
