/*
 * Loads and shows interstitial ads around a provider that loadAd builds by reflection. A provider
 * implementing ActivityInterstitialAdProvider gets the Activity on each call. Any other provider
 * is cast to PrimaryInterstitialAd, and if secondaryAd is set, showing alternates between the two
 * through the KEY_IS_SHOW_ADMOB_AD preference. countAndShowAd keeps a page counter in preferences
 * and shows an ad each time the counter reaches showInterval. Both show paths return early when ad
 * removal was bought or a timed ad-free period has not ended.
 */
package com.lordavia.magicvideomaker.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordavia.adsdk.api.ActivityInterstitialAdProvider;
import com.lordavia.adsdk.api.InterstitialAdProvider;
import com.lordavia.adsdk.api.PrimaryInterstitialAd;
import com.lordavia.adsdk.api.SecondaryInterstitialAd;
import com.lordavia.magicvideomaker.activitys.BaseActivity;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.PrefKeys;

import java.lang.reflect.Constructor;

/**
 * 插页广告管理类
 */
public class InterstitialAdManager implements InterstitialAdProvider{
    private static InterstitialAdManager instance;
    /**
     * Public and mutable; with 15 the counter, starting at 1, reaches 15 on the 15th
     * countAndShowAd call, and that call shows the ad.
     */
    public static int showInterval = 15;
    private Context context;
    private InterstitialAdProvider primaryAd;
    private InterstitialAdProvider secondaryAd;
    private SharedPreferences prefs;
    private int lastShownIndex = -1;
    private boolean loaded;

    private InterstitialAdManager(){
        // Preferences come from the application context, not the one given to loadAd, so the show
        // paths can read them before loadAd runs.
        prefs = MagicVideoMakerApp.getAppContext().getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
    }

    public void loadAd(final Context context, String admobAdId, String facebookAdId){
        String className="com.lordavia.ad.service.DoubleIdInterstitialAdService";
        if( "version_google_play_pro".equals("version_xiaomi_free")) {
            className="com.lordavia.ad.service.xiaomi.InterstitialAdService";
        }

        try {
            // Set before reflection, so the context is kept even when the class lookup fails.
            this.context = context;
            Class<?> injectClazz = Class.forName(className);
            // The service must declare a (Context, String, String) constructor, which receives
            // both ad IDs in this order.
            Constructor<?> constructor = injectClazz.getDeclaredConstructor(Context.class, String.class, String.class);
            constructor.setAccessible(true);

            primaryAd = (InterstitialAdProvider) constructor.newInstance(context, admobAdId, facebookAdId);

        } catch (Exception e) {
            Log.w("InterstitialAd", "load InterstitialAdServiceImpl failed!", e);

        }
    }

    public static final synchronized InterstitialAdManager getInstance(){
        if(instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }


    @Override
    public void destroy() {

        // Null checks cover a provider that failed to load or was never set.
        if(primaryAd!=null){
            primaryAd.destroy();
        }
        if(secondaryAd!=null){
            secondaryAd.destroy();
        }
    }

    public void resumeAd(Activity activity) {
        // Only Activity-aware providers get resume; other providers are left untouched.
        if(primaryAd instanceof ActivityInterstitialAdProvider){
            ((ActivityInterstitialAdProvider) primaryAd).resume(activity);
        }
    }

    public void showAd(Activity activity) {
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if(!isBuyRemoveAd) {
            long expireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if (expireTime != -1L) {
                if (System.currentTimeMillis() < expireTime) {
                    return;
                }
            }
            // With a null provider nothing happens and the alternation flag is not touched.
            if (primaryAd != null) {
                if (primaryAd instanceof ActivityInterstitialAdProvider) {
                    ActivityInterstitialAdProvider primaryAdService = (ActivityInterstitialAdProvider) primaryAd;
                    primaryAdService.show(activity);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Alternation: with the flag false by default and secondaryAd set, the
                    // secondary shows and the flag becomes true. The next call shows the primary
                    // and resets the flag to false. With no secondary, the primary shows every
                    // time.
                    if (secondaryAd == null || prefs.getBoolean("KEY_IS_SHOW_ADMOB_AD", false)) {
                        // Assumes any provider that is not Activity-aware implements
                        // PrimaryInterstitialAd; otherwise the cast throws ClassCastException.
                        PrimaryInterstitialAd primaryAdService = (PrimaryInterstitialAd) primaryAd;
                        primaryAdService.show();
                        editor.putBoolean("KEY_IS_SHOW_ADMOB_AD", false);
                    } else {
                        if (secondaryAd != null) {
                            SecondaryInterstitialAd secondaryAdService = (SecondaryInterstitialAd) secondaryAd;
                            secondaryAdService.show();
                            editor.putBoolean("KEY_IS_SHOW_ADMOB_AD", true);
                        }
                    }
                    // One apply after either branch stores the new flag value.
                    editor.apply();
                }
            }
        }
    }

    /**
     * Same checks and alternation as showAd, but it calls showNow. For Activity-aware providers it
     * does nothing when activity is null.
     */
    private void showAdIfAllowed(Activity activity){
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if(!isBuyRemoveAd) {
            long expireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if (expireTime != -1L) {
                if (System.currentTimeMillis() < expireTime) {
                    return;
                }
            }
            if (primaryAd != null) {
                if (primaryAd instanceof ActivityInterstitialAdProvider) {
                    ActivityInterstitialAdProvider primaryAdService = (ActivityInterstitialAdProvider) primaryAd;
                    if(activity!=null){
                        primaryAdService.showNow(activity);
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (secondaryAd == null || prefs.getBoolean("KEY_IS_SHOW_ADMOB_AD", false)) {
                        PrimaryInterstitialAd primaryAdService = (PrimaryInterstitialAd) primaryAd;
                        primaryAdService.showNow();
                        editor.putBoolean("KEY_IS_SHOW_ADMOB_AD", false);
                    } else {
                        if (secondaryAd != null) {
                            SecondaryInterstitialAd secondaryAdService = (SecondaryInterstitialAd) secondaryAd;
                            secondaryAdService.showNow();
                            editor.putBoolean("KEY_IS_SHOW_ADMOB_AD", true);
                        }
                    }
                    editor.apply();
                }
            }
        }
    }

    /**
     * Both providers get the same listener, so it may be called back for either one.
     */
    public void requestAd(Activity activity, final InterstitialAdProvider.Listener listener) {
        if(primaryAd!=null) {
            if (primaryAd instanceof ActivityInterstitialAdProvider) {
                ActivityInterstitialAdProvider primaryAdService = (ActivityInterstitialAdProvider) primaryAd;
                primaryAdService.load(activity, listener);
            } else {
                PrimaryInterstitialAd primaryAdService = (PrimaryInterstitialAd) primaryAd;
                primaryAdService.load(listener);
                if (secondaryAd != null) {
                    SecondaryInterstitialAd secondaryAdService = (SecondaryInterstitialAd) secondaryAd;
                    secondaryAdService.load(listener);
                }
            }
        }
    }

    /**
     * Mirrors requestAd: an Activity-aware provider releases by Activity, the others by the
     * listener passed to them.
     */
    public void releaseAd(Activity activity,final InterstitialAdProvider.Listener listener) {
        if(primaryAd!=null) {
            if (primaryAd instanceof ActivityInterstitialAdProvider) {
                ActivityInterstitialAdProvider primaryAdService = (ActivityInterstitialAdProvider) primaryAd;
                primaryAdService.release(activity);
            } else {
                PrimaryInterstitialAd primaryAdService = (PrimaryInterstitialAd) primaryAd;
                primaryAdService.release(listener);
                if (secondaryAd != null) {
                    SecondaryInterstitialAd secondaryAdService = (SecondaryInterstitialAd) secondaryAd;
                    secondaryAdService.release(listener);
                }
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void countAndShowAd(BaseActivity activity) {
        if("version_google_play_pro".equals("version_xiaomi_free")){
            //国内版不需要展示插页广告；
            return ;
        }
        // The stored counter starts at 1 when absent.
        int count = prefs.getInt(PrefKeys.SHOW_PAGE_SWITCH_AD_KEY, 1);
        SharedPreferences.Editor editor = prefs.edit();
        // Worked example: count 14 is stored as 15; on the next call count 15 meets the default
        // interval, an ad is attempted, and the counter resets to 1. The reset happens even if an
        // ad-free check stopped the ad from showing.
        if(count>=showInterval){
            // When the primary AdManager service reports enabled, the showNow path is used;
            // otherwise the regular show path is used.
            if (AdManager.getInstance().isEnabled()) {
                showAdIfAllowed(activity);
            }else{
                showAd(activity);
            }
            editor.putInt(PrefKeys.SHOW_PAGE_SWITCH_AD_KEY, 1);

        }else{
            count ++;
            editor.putInt(PrefKeys.SHOW_PAGE_SWITCH_AD_KEY, count);
        }
        editor.apply();
    }


}
