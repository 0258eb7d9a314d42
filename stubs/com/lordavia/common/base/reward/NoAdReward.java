/*
 * Stand-in for the maker's lucky-roller reward library (outside code): the reward types the app
 * builds its list from and the members it calls.
 */
package com.lordavia.common.base.reward;

/** A period without ads; the duration is in milliseconds. */
public class NoAdReward extends RewardItem {
    private long duration;

    public NoAdReward(int iconRes, int titleRes, int value) {
        super(iconRes, titleRes, value);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
