/*
 * Offers a splash ad through a SplashAdProvider that loadSplash builds by reflection only when its
 * version check passes; otherwise splashService stays null. showSplash then passes the call to the
 * provider, or sends onFailed to the listener. Callers therefore get a failure callback rather
 * than silence when no provider exists.
 */
package com.lordavia.magicvideomaker.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.adsdk.api.SplashAdProvider;

import java.lang.reflect.Constructor;

/**
 * 开屏广告管理类
 */
public class SplashAdManager implements SplashAdProvider {
    private static SplashAdManager instance;

    private SplashAdProvider splashService;

    private Context context;

    private SplashAdManager(){

    }

    public void loadSplash(Context context, String splashId){

        try {
            this.context = context;
            if( "version_google_play_pro".equals("version_xiaomi_free")) {
                Class<?> injectClazz = Class.forName("com.lordavia.ad.service.xiaomi.SplashAdService");
                // The service class must declare a (Context, String) constructor, which receives
                // the splash ID.
                Constructor<?> constructor = injectClazz.getDeclaredConstructor(Context.class, String.class);
                constructor.setAccessible(true);

                splashService = (SplashAdProvider) constructor.newInstance(context, splashId);
            }

        } catch (Exception e) {
            Log.w("InterstitialAd", "load InterstitialAdServiceImpl failed!", e);

        }
    }

    public static final synchronized SplashAdManager getInstance(){
        if(instance == null){
            instance = new SplashAdManager();
        }
        return instance;
    }

    @Override
    public void showSplash(ViewGroup viewGroup, SplashAdProvider.Listener listener) {
        if(splashService==null){
            // A null listener is tolerated; with no provider the call then does nothing.
            if(listener!=null){
                listener.onFailed("no splash ad service");
            }
        }else{
            splashService.showSplash(viewGroup,listener);
        }

    }
}
