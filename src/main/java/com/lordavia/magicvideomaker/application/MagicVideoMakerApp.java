/*
 * Application subclass that, on process start, publishes the process context, a main-thread
 * handler and a four-thread pool through static fields, starts the ad managers and analytics, and
 * registers the coupon rewards with CouponManager. onCreate must assign appContext before
 * initCouponDialog runs, since that method reaches the context through getAppContext. The
 * store-variant checks compare fixed string literals, so the branch taken in initCouponDialog and
 * the result of shouldShowAds are fixed by those literals. resumeAdTimer, pauseAdTimer and
 * isAdAllowed share adEnabled and lastShownTime to keep ads from showing within five seconds of a
 * resume.
 */
package com.lordavia.magicvideomaker.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lordavia.common.base.reward.AppGroupReward;
import com.lordavia.common.base.reward.AppReward;
import com.lordavia.common.base.reward.FreeCouponReward;
import com.lordavia.common.base.reward.NoAdReward;
import com.lordavia.common.base.reward.RewardItem;
import com.lordavia.common.base.reward.ThankYouReward;
import com.lordavia.common.base.service.CouponManager;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.ads.AdManager;
import com.lordavia.magicvideomaker.ads.BannerAdManager;
import com.lordavia.magicvideomaker.ads.InterstitialAdManager;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.ads.SplashAdManager;
import com.lordavia.pro.reversevideomakerhr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagicVideoMakerApp extends Application {

    /**
     * Created in onCreate, which runs on the main thread, so the no-argument Handler binds to the
     * main looper; it is null until then.
     */
    private static Handler mainHandler;
    /**
     * Set to this instance in onCreate; getAppContext returns null if called before that.
     */
    private static Context appContext;
    public static int adDisplayLimit = 10;
    public static int adDisplayCount = 0;
    /**
     * Created when the class is loaded, with four worker threads shared by every caller of
     * getThreadPool; tasks beyond four wait in the pool's queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);
    public static int adDisplayMode = 1;
    /**
     * adEnabled and lastShownTime are per-instance state read by isAdAllowed; lastShownTime starts
     * at 0, so ads are allowed right away until resumeAdTimer records a time.
     */
    private boolean adEnabled = true;
    private long lastShownTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.setDebug(false);
        mainHandler = new Handler();
        // Must come before initCouponDialog, which passes getAppContext() to CouponManager.
        appContext = this;
        // Read before the analytics init call, which takes the app name as its last argument.
        String appName = getAppName();
        AdManager.getInstance().loadServices();
        AdManager.getInstance().init(this, "", false);
        SplashAdManager.getInstance().loadSplash(this, "ca-app-pub-0000000000000000/0000000001");

        InterstitialAdManager.getInstance().loadAd(this, "ca-app-pub-0000000000000000/0000000002", "ca-app-pub-0000000000000000/0000000003");
        // Follows loadAd, which is handed the unit IDs first; requestAd itself gets null for both
        // arguments.
        InterstitialAdManager.getInstance().requestAd(null, null);

        NativeAdManager.getInstance().loadAds(false, this);
        BannerAdManager.getInstance().loadBanner(false, this);


        AnalyticsTracker.getInstance().init(this, "UA-00000000-0", "version_google_play_pro", appName);

        initCouponDialog();
    }

    /**
     * Builds the ordered reward list for the coupon dialog and hands it to CouponManager together
     * with the preference file name, the coupon-code key and the draw endpoint. isXiaomiVersion
     * returns false, so the else branch runs: a group of nine promoted apps, a free-coupon item
     * and a thank-you item. In both branches the three no-ad rewards follow, with a thank-you item
     * between the week and month entries.
     */
    private void initCouponDialog() {
        List<RewardItem> groups = new ArrayList<RewardItem>();
        if (isXiaomiVersion()) {
            groups.add(new ThankYouReward(0, R.string.label_thank_you_in, 0));
        } else {
            // The group is added to groups before its apps are filled in, so every addApp call
            // below still reaches the listed group.
            AppGroupReward googleAppsGroup = new AppGroupReward(0, R.string.label_thank_you_in, 0);
            groups.add(googleAppsGroup);
            // The app variable is reused; each new AppReward replaces it only after the previous
            // one has been added to the group.
            AppReward app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_music_pad, 0);
            app.setTitle(R.string.app_name_music_pad);
            app.setDescription(R.string.app_desc_music_pad);
            app.setIcon(R.drawable.app_electro_drum_pad);
            app.setPackageName("com.example.electrodrumpad");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_screen_catcher, 0);
            app.setTitle(R.string.app_name_screen_catcher);
            app.setDescription(R.string.app_desc_screen_catcher);
            app.setIcon(R.drawable.app_screen_catcher);
            app.setPackageName("com.example.screencatcher");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_ringtone_cutter, 0);
            app.setTitle(R.string.app_name_ringtone_cutter);
            app.setDescription(R.string.app_desc_ringtone_cutter);
            app.setIcon(R.drawable.app_ringtone_cutter);
            app.setPackageName("com.example.ringtonemaker");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_quick_toucher, 0);
            app.setTitle(R.string.app_name_quick_toucher);
            app.setDescription(R.string.app_desc_quick_toucher);
            app.setIcon(R.drawable.app_quick_toucher);
            app.setPackageName("example.com.quicktoucher");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_face_warp, 0);
            app.setTitle(R.string.app_name_face_warp);
            app.setDescription(R.string.app_desc_face_warp);
            app.setIcon(R.drawable.app_face_warp);
            app.setPackageName("com.example.facewarp");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_video_to_mp3, 0);
            app.setTitle(R.string.app_name_video_to_mp3);
            app.setDescription(R.string.app_desc_video_to_mp3);
            app.setIcon(R.drawable.app_video_to_mp3);
            app.setPackageName("com.example.videotomp3converter");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_dj_mixer_player, 0);
            app.setTitle(R.string.app_name_dj_mixer_player);
            app.setDescription(R.string.app_desc_dj_mixer_player);
            app.setIcon(R.drawable.app_dj_mixer_player);
            app.setPackageName("com.example.djmixerplayer");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_maps_ruler, 0);
            app.setTitle(R.string.app_name_maps_ruler);
            app.setDescription(R.string.app_desc_maps_ruler);
            app.setIcon(R.drawable.app_maps_ruler);
            app.setPackageName("com.example.MapRuler");
            googleAppsGroup.addApp(app);
            app = new AppReward(R.drawable.ic_action_achievement, R.string.app_name_air_quality_world, 0);
            app.setTitle(R.string.app_name_air_quality_world);
            app.setDescription(R.string.app_desc_air_quality_world);
            app.setIcon(R.drawable.app_air_quality_world);
            app.setPackageName("com.example.airquality");
            googleAppsGroup.addApp(app);
            groups.add(new FreeCouponReward(R.drawable.ic_action_achievement, R.string.label_free_coupon, 300));
            groups.add(new ThankYouReward(0, R.string.label_thank_you_in, 5));
        }


        // 86400000 ms is 24 hours (24 x 60 x 60 x 1000).
        NoAdReward noAdReward = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_day, 20);
        groups.add(noAdReward);
        // groups holds a reference to noAdReward, so setting the duration after add still affects
        // the listed item.
        noAdReward.setDuration(86400000);
        noAdReward = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_week, 300);
        // 604800000 ms is seven of the 86400000 ms days above.
        noAdReward.setDuration(604800000);
        groups.add(noAdReward);
        groups.add(new ThankYouReward(0, R.string.label_thank_you_in, 5));
        noAdReward = new NoAdReward(R.drawable.ic_action_achievement, R.string.label_no_ad_one_month, 1000);
        noAdReward.setDuration(964130816);
        groups.add(noAdReward);
        CouponManager.getInstance().init(getAppContext(), PrefKeys.PRE_DEFAULT_PREF, "KEY_COUPON_CODE",
                "http://coupon-service.example/coupon/draw?userId=", groups);
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }


    public static boolean isXiaomiVersion() {
        // The two literals differ, so this always returns false and initCouponDialog always takes
        // its else branch.
        return "version_google_play_pro".equals("version_xiaomi_free");
    }

    public static boolean isGooglePlayVersion() {
        // Both literals are equal, so this always returns true.
        return "version_google_play_pro".equals("version_google_play_pro");
    }

    public void resumeAdTimer() {
        adEnabled = true;
        // Restarting the clock here means isAdAllowed stays false for the next 5000 ms even though
        // adEnabled is now true.
        lastShownTime = System.currentTimeMillis();
    }

    public boolean isAdAllowed() {
        // Example: with lastShownTime at 10000 ms, the check passes at 15001 ms but not at 15000,
        // since the gap must exceed 5000 strictly.
        return adEnabled && System.currentTimeMillis() - lastShownTime > 5000;
    }

    public void pauseAdTimer() {
        // Leaves lastShownTime untouched; isAdAllowed stays false until resumeAdTimer runs again.
        adEnabled = false;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean shouldShowAds() {
        // Goes through getAppContext, so calling this before onCreate has set the context throws
        // NullPointerException.
        SharedPreferences pref = getAppContext().getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Application.MODE_PRIVATE);
        // The pro build never shows ads
        boolean isPro = "com.example.pro.reversevideomaker".equals("com.example.pro.reversevideomaker");
        // Because isPro is always true, this stored flag does not change the result, and the
        // method returns false.
        boolean isBuyRemoveAd = pref.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        return !(isPro || isBuyRemoveAd);
    }
}
