/*
 * Shows a roll button; each click takes one reward from CouponManager's draw and opens the dialog
 * that matches the reward's class. Only the no-ad reward changes stored state: it writes an expiry
 * time into the default preferences before its dialog opens. The other three rewards only pass the
 * reward object to their dialog, with the fragment manager, and the activity where the dialog
 * takes one.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.common.base.reward.AppReward;
import com.lordavia.common.base.reward.FreeCouponReward;
import com.lordavia.common.base.reward.NoAdReward;
import com.lordavia.common.base.reward.RewardItem;
import com.lordavia.common.base.reward.ThankYouReward;
import com.lordavia.common.base.service.CouponManager;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.widget.AwardCouponDialog;
import com.lordavia.magicvideomaker.widget.AwardMoreAppDialog;
import com.lordavia.magicvideomaker.widget.AwardNativeAdDialog;
import com.lordavia.magicvideomaker.widget.AwardNoAdDialog;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 抽奖: each roll draws a reward and shows its award dialog.
 */
public class LuckyRollerFragment extends Fragment {

    public static LuckyRollerFragment newInstance() {
        return new LuckyRollerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fgt_lucky_roller, container, false);
        view.findViewById(R.id.btn_roll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click draws a new reward and shows it at once.
                showReward(CouponManager.getInstance().draw());
            }
        });
        return view;
    }

    /**
     * The reward's class picks the dialog, and the first matching test wins; a null reward, or one
     * of any other class, shows nothing.
     */
    private void showReward(RewardItem reward) {
        FragmentManager fm = getFragmentManager();
        if (reward instanceof AppReward) {
            AwardMoreAppDialog.showMoreApp(getActivity(), fm, (AppReward) reward);
        } else if (reward instanceof FreeCouponReward) {
            AwardCouponDialog.showCoupon(fm, (FreeCouponReward) reward);
        } else if (reward instanceof NoAdReward) {
            // The expiry is the current time plus the reward's duration, both in ms: with a
            // duration of 86400000, ads stay off for one day from now.
            NoAdReward noAd = (NoAdReward) reward;
            // Read by the main screen and the ad managers, which show no ads until then.
            getActivity().getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE).edit()
                    .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + noAd.getDuration()).apply();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so any read in this process sees the new expiry right away.
            AwardNoAdDialog.showNoAd(getActivity(), fm, noAd);
        } else if (reward instanceof ThankYouReward) {
            AwardNativeAdDialog.showNativeAd(fm, (ThankYouReward) reward);
        }
    }
}
