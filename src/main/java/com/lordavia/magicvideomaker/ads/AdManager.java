/*
 * Gives the app one ad service front that, once loadServices has run, passes calls to up to two
 * AdSdkService implementations found by class name at runtime. A class that cannot be found or
 * built is logged and its field stays null. init and isEnabled then skip it, so calling init
 * before loadServices does nothing.
 */
package com.lordavia.magicvideomaker.ads;

import android.app.Application;
import android.util.Log;

import com.lordavia.adsdk.api.AdSdkService;

import java.lang.reflect.Constructor;

/**
 * 广告服务管理类
 */
public class AdManager implements AdSdkService {
    private static AdManager instance;
    /**
     * Static, unlike primaryService, so every AdManager object shares it and each loadServices
     * call overwrites it.
     */
    private static AdSdkService facebookService;

    private AdSdkService primaryService;

    public void loadServices(){
        String className = "com.lordavia.ad.service.AdService";
        if("version_google_play_pro".equals("version_xiaomi_free")) {
            className="com.lordavia.ad.service.xiaomi.AdService";
        }

        // Each service loads in its own try block, so failing to find or build the first does not
        // stop the second.
        try {
            Class<?> injectClazz = Class.forName(className);
            Constructor<?> constructor = injectClazz.getDeclaredConstructor();
            // Lets a non-public no-argument constructor be called; getDeclaredConstructor finds
            // only a no-argument constructor here.
            constructor.setAccessible(true);

            primaryService = (AdSdkService) constructor.newInstance();

        } catch (Exception e) {
            Log.w("AdService", "load InterstitialAdServiceImpl failed!", e);
        }

        try {
            String facebookClassName="com.lordavia.ad.service.facebookad.AdService";
            Class<?> injectClazz = Class.forName(facebookClassName);
            Constructor<?> constructor = injectClazz.getDeclaredConstructor();
            constructor.setAccessible(true);

            facebookService = (AdSdkService) constructor.newInstance();

        } catch (Exception e) {
            Log.w("AdService", "load InterstitialAdServiceImpl failed!", e);
        }
    }
    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static final synchronized AdManager getInstance(){
        if(instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void init(Application context, String bannerId, Boolean isTest) {
        // Primary is initialised before facebookService; each null check skips a service that
        // failed to load.
        if(primaryService!=null){
            primaryService.init(context,  bannerId,  isTest);
        }
        if(facebookService!=null){
            facebookService.init(context,  bannerId,  isTest);
        }
    }


    /**
     * The primary service's answer, or false when none was loaded.
     */
    @Override
    public boolean isEnabled() {
        if(primaryService!=null){
            return primaryService.isEnabled();
        }
        return false;
    }
}
