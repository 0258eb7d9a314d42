/*
 * Holds the app's native ad units in static fields and loads them through a NativeAdProvider that
 * loadAds builds by reflection. loadAds stores the context, tries to build the provider, then
 * creates each unit with an ID, type and layout and passes it to loadAd. If the provider failed,
 * the units are still created, but loadAd skips them. getAdView reads preferences from the stored
 * context, so loadAds must run before it.
 */
package com.lordavia.magicvideomaker.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.adsdk.api.model.NativeAdUnit;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.pro.reversevideomakerhr.R;

import java.lang.reflect.Constructor;

/**
 * 原生广告管理类
 */
public class NativeAdManager implements NativeAdProvider{
    private static NativeAdManager instance;
    /**
     * Static units are shared across the process and replaced on each loadAds call. splashAd is
     * set only when isXiaomiVersion() is false.
     */
    public static NativeAdUnit splashAd;

    public static NativeAdUnit bigNativeAd;
    public static NativeAdUnit smallNativeAd;
    public static NativeAdUnit exitNativeAd;
    public static NativeAdUnit listNativeAd;
    public static NativeAdUnit loadingNativeAd;

    private NativeAdProvider nativeService;

    /**
     * Kept from loadAds for getAdView; it is null until loadAds runs.
     */
    private Context context;


    private NativeAdManager(){

    }

    public void loadAds(boolean isCacheFirst,  Context context){
        this.context = context;
        String className="com.lordavia.ad.service.facebookad.NativeAdService";
        if( "version_google_play_pro".equals("version_xiaomi_free")) {
            className="com.lordavia.ad.service.xiaomi.NativeAdService";
        }

        try {
            Class<?> injectClazz = Class.forName(className);
            // Requires a (Boolean, Context) constructor on the service class; a mismatch throws
            // and is logged below.
            Constructor<?> constructor = injectClazz.getDeclaredConstructor(Boolean.class, Context.class);
            constructor.setAccessible(true);

            nativeService = (NativeAdProvider) constructor.newInstance( isCacheFirst, context);

        } catch (Exception e) {
            Log.w("LordaviaNativeAd", "load FacebookNativeAdService failed!", e);

        }
        // Runs outside the try, so the ad units exist even when the provider could not be built.
        initAdUnits(context);
    }

    public static final synchronized NativeAdManager getInstance(){
        if(instance == null){
            instance = new NativeAdManager();
        }
        return instance;
    }

    @Override
    public void loadAd(NativeAdUnit facebookAdUnit) {
        if(nativeService!=null){
            nativeService.loadAd(facebookAdUnit);
        }
    }

    @Override
    public View getAdView(NativeAdUnit facebookAdUnit, NativeAdProvider.Listener listener) {
        View adView = null;
        // Only the bought ad removal flag is checked here; the KEY_NO_AD_EXPIRE time is not read
        // in this method.
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if(!isBuyRemoveAd) {
            // Returns null without a provider, so callers must handle a missing view.
            if (nativeService != null) {
                adView =  nativeService.getAdView(facebookAdUnit, listener);
            }
        }
        return adView;
    }

    private void initAdUnits(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        int winWidth = dm.widthPixels;
        int adMarginTop = context.getResources().getDimensionPixelSize(R.dimen.splash_ad_margin_top);
        int winHeight =  dm.heightPixels -adMarginTop-2;

        //size必须以dp为单位
        int height = (int) (winHeight / density + 0.5);
        if(height<250){
            height =280;
        }
        int smallAdWidth = "version_google_play_pro".equals("version_xiaomi_free")?winWidth:(int) (winWidth / density + 0.5);
        // The branch picks the unit set; each unit gets its layout before it is passed to loadAd.
        if(MagicVideoMakerApp.isXiaomiVersion()){
            //大图广告
            bigNativeAd = new NativeAdUnit("YOUR_ADMOB_BIG_AD_UNIT_ID", NativeAdUnit.Type.TYPE_XIAOMI_BIG_PIC);
            bigNativeAd.setLayoutId(R.layout.list_xiaomi_ad_big_view);
            loadAd(bigNativeAd);

            //小图片广告
            exitNativeAd = new NativeAdUnit("YOUR_ADMOB_SMALL_AD_UNIT_ID", NativeAdUnit.Type.TYPE_XIAOMI_SMALL_PIC);
            exitNativeAd.setLayoutId(R.layout.exit_ad_view);
            loadAd(exitNativeAd);

            // Shares the ID of exitNativeAd but is a separate unit object with its own layout.
            smallNativeAd = new NativeAdUnit("YOUR_ADMOB_SMALL_AD_UNIT_ID",  NativeAdUnit.Type.TYPE_XIAOMI_SMALL_PIC);
            smallNativeAd.setLayoutId(R.layout.list_ad_small_view);
            loadAd(smallNativeAd);

            //列表使用的广告
            listNativeAd = smallNativeAd;

            //加载页广告
            loadingNativeAd = new NativeAdUnit("YOUR_ADMOB_BIG_AD_UNIT_ID",  NativeAdUnit.Type.TYPE_XIAOMI_BIG_PIC);
            loadingNativeAd.setLayoutId(R.layout.loading_xiaomi_ad_view);
            loadAd(loadingNativeAd);


        }else{
            //大图广告
            bigNativeAd = new NativeAdUnit("YOUR_FACEBOOK_BIG_PLACEMENT_ID", NativeAdUnit.Type.TYPE_FACEBOOK_ALL);
            bigNativeAd.setLayoutId(R.layout.list_facebook_ad_big_view);
            loadAd(bigNativeAd);

            //小图片广告
            exitNativeAd = new NativeAdUnit("YOUR_FACEBOOK_SMALL_PLACEMENT_ID", NativeAdUnit.Type.TYPE_FACEBOOK_SMALL);
            exitNativeAd.setLayoutId(R.layout.exit_ad_view);
            loadAd(exitNativeAd);

            smallNativeAd = new NativeAdUnit("YOUR_FACEBOOK_SMALL_PLACEMENT_ID",  NativeAdUnit.Type.TYPE_FACEBOOK_SMALL);
            smallNativeAd.setLayoutId(R.layout.list_ad_small_view);
            loadAd(smallNativeAd);

            //列表使用的广告
            listNativeAd = smallNativeAd;

            //加载页广告
            loadingNativeAd = new NativeAdUnit("YOUR_FACEBOOK_BIG_PLACEMENT_ID",  NativeAdUnit.Type.TYPE_FACEBOOK_ALL);
            loadingNativeAd.setLayoutId(R.layout.loading_facebook_ad_view);
            loadAd(loadingNativeAd);

            //启动页广告
            splashAd = new NativeAdUnit("YOUR_FACEBOOK_SPLASH_PLACEMENT_ID",  NativeAdUnit.Type.TYPE_FACEBOOK_ALL);
            splashAd.setLayoutId(R.layout.native_splash_facebook_ad);
            loadAd(splashAd);

        }
    }

}
