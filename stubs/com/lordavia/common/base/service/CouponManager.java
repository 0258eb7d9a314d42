/*
 * Stand-in for the maker's coupon and reward service (outside code). It keeps the reward list it
 * is given and draws from it at random; in place of the coupon server at the given URL, which is
 * not called, a coupon draw makes a fresh random code and stores it where the app reads it.
 */
package com.lordavia.common.base.service;

import android.content.Context;

import com.lordavia.common.base.reward.AppGroupReward;
import com.lordavia.common.base.reward.AppReward;
import com.lordavia.common.base.reward.FreeCouponReward;
import com.lordavia.common.base.reward.RewardItem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CouponManager {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static CouponManager instance;
    private final Random random = new SecureRandom();
    private Context context;
    private String prefName;
    private String codeKey;
    private List<RewardItem> rewards = new ArrayList<>();

    public static synchronized CouponManager getInstance() {
        if (instance == null) {
            instance = new CouponManager();
        }
        return instance;
    }

    public void init(Context context, String prefName, String codeKey, String serviceUrl, List<RewardItem> rewards) {
        this.context = context;
        this.prefName = prefName;
        this.codeKey = codeKey;
        this.rewards = rewards;
    }

    /** One reward at random; an app group gives one of its apps, a coupon stores a new code. */
    public RewardItem draw() {
        RewardItem reward = rewards.get(random.nextInt(rewards.size()));
        if (reward instanceof AppGroupReward) {
            List<AppReward> apps = ((AppGroupReward) reward).getApps();
            reward = apps.get(random.nextInt(apps.size()));
        } else if (reward instanceof FreeCouponReward) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
                    .putString(codeKey, code.toString()).apply();
        }
        return reward;
    }
}
