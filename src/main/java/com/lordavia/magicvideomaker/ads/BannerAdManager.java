/*
 * Supplies banner ads from a BannerAdProvider that loadBanner builds by reflection. getBannerAd
 * reads the preferences on every call. It returns null when ad removal was bought, when a timed
 * ad-free period is still running, or when no provider loaded. Otherwise it returns whatever the
 * provider gives back.
 */
package com.lordavia.magicvideomaker.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordavia.adsdk.api.BannerAd;
import com.lordavia.adsdk.api.BannerAdProvider;
import com.lordavia.magicvideomaker.PrefKeys;

import java.lang.reflect.Constructor;

/**
 * 横幅广告管理类
 */
public class BannerAdManager implements BannerAdProvider{
    private static BannerAdManager instance;

    private BannerAdProvider bannerService;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private BannerAdManager(){
    }

    public void loadBanner(boolean isCacheFirst, Context context){
        String className="com.lordavia.ad.service.BannerAdService";
        if( "version_google_play_pro".equals("version_xiaomi_free")) {
            className="com.lordavia.ad.service.xiaomi.BannerAdService";
        }

        try {
            Class<?> injectClazz = Class.forName(className);
            // The lookup uses boxed Boolean, so the service class must declare a (Boolean,
            // Context) constructor; any other signature throws and is caught below.
            Constructor<?> constructor = injectClazz.getDeclaredConstructor(Boolean.class, Context.class);
            constructor.setAccessible(true);

            // isCacheFirst is autoboxed to match the Boolean parameter found above.
            bannerService = (BannerAdProvider) constructor.newInstance( isCacheFirst, context);

        } catch (Exception e) {
            Log.w("FaceBookNativeAd", "load FacebookNativeAdService failed!", e);

        }
    }

    public static final synchronized BannerAdManager getInstance(){
        if(instance == null){
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public BannerAd getBannerAd(Context context, BannerAdProvider.Listener listener, String bannerId) {
        BannerAd ad =null;
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if(!isBuyRemoveAd) {
            // -1 means no timed ad-free period; any other value is an absolute time in epoch
            // milliseconds.
            long expireTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
            if (expireTime != -1L) {
                // If expireTime is 60000 ms ahead, null is returned for the next minute; once the
                // current time reaches expireTime, control falls through to the provider.
                if (System.currentTimeMillis() < expireTime) {
                    return ad;
                }
            }

            if( "version_google_play_pro".equals("version_xiaomi_free")) {

            }
            if (bannerService != null) {
                ad = bannerService.getBannerAd(context, listener,bannerId);
                
            }
        }
        return ad;
    }
}
