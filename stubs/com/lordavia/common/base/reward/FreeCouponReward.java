/*
 * Stand-in for the maker's lucky-roller reward library (outside code): the reward types the app
 * builds its list from and the members it calls.
 */
package com.lordavia.common.base.reward;

public class FreeCouponReward extends RewardItem {
    public FreeCouponReward(int iconRes, int titleRes, int value) {
        super(iconRes, titleRes, value);
    }
}
