/*
 * Startup screen that decides when to open MainActivity. Two flags gate the jump: appLoaded is set
 * in onCreate, and adLoaded is set by the timeout message, a loaded media ad or a failed splash
 * ad. Each time a flag changes, startCountdown runs; once both are true, it queues the jump for
 * 500 ms later. All timing goes through SplashHandler messages: 1 ends the ad phase, 2 opens
 * MainActivity, and 3 updates the skip countdown every second. A native ad stretches the wait to
 * six seconds with a visible countdown, and skipToMain acts only once.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startup.StartupHook;
import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.adsdk.api.SplashAdProvider;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.MediaAdView;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.ads.SplashAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.billing.AdController;
import com.lordavia.pro.reversevideomakerhr.R;

import java.lang.ref.WeakReference;

/**
 * 加载界面，广告加载
 */

public class SplashActivity extends BaseActivity {

    /**
     * Set when the native ad is shown. Message 3 counts the seconds left from this time.
     */
    private long adShownTime = 0; //信息流广告展示时间
    /**
     * Checked by the handler and by skipToMain, so delayed messages do nothing after onDestroy.
     */
    private boolean destroyed = false; //是否已销毁
    /**
     * Keeps the skip tap and the repeated message 2 paths from starting MainActivity more than
     * once.
     */
    private boolean skipped = false; //是否已跳过
    private boolean adFinished = false;
    private boolean adLoaded = false; //广告是否已加载完成
    private boolean appLoaded = false; //是否已加载
    private SharedPreferences prefs;//默认的preferences

    private SplashHandler handler;
    private ViewGroup adContainer;
    private AdController adController;
    private View loadingLayout;
    private TextView countTimeText;
    private View skipButton;
    AdController.Listener adControllerListener = new AdController.Listener() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView ivIcon = (ImageView) findViewById(R.id.icon);

        if ("com.lordavia.pro.reversevideomaker".equals("com.lordavia.pro.reversevideomaker")) {
            ivIcon.setImageResource(R.drawable.splash_ic_launcher_pro);
        } else {
            ivIcon.setImageResource(R.drawable.splash_ic_launcher);
        }
        prefs = getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        handler = new SplashHandler(this);
        loadingLayout = findViewById(R.id.loading_ll);
        skipButton = findViewById(R.id.tv_skip);
        countTimeText = (TextView) findViewById(R.id.tv_count_time);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });
        // appLoaded is set before startCountdown. Because adLoaded is still false, this first call
        // always queues timeout message 1.
        appLoaded = true;
        startCountdown();
        // Ads load after the timeout is queued. Even if no ad callback ever arrives, message 1
        // still lets the screen move on.
        loadAds();
		StartupHook.attach(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed, so the splash cannot be closed before the jump. Repeated
        // key events get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so SplashHandler and skipToMain ignore anything that arrives
        // later.
        destroyed = true;
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    private void loadAds() {
        if (MagicVideoMakerApp.isXiaomiVersion()) {
            loadSplashAd();
        } else {
            loadNormalAd();
        }
    }

    /**
     * 启动倒计时，如果app加载好，广告也加载好了就跳转
     */
    private void startCountdown() {
        // Both flags are set, so the main screen opens in 500 ms. Several calls can queue more
        // than one message 2; skipToMain drops the extras.
        if (adLoaded && appLoaded) {
            handler.sendEmptyMessageDelayed(2, 500);
        }
        // Example: with isGooglePlayVersion() false and no ad, message 1 fires at 3000 ms. It sets
        // adLoaded and calls back here, which queues message 2, so the jump comes at 3500 ms in
        // total. On the other branch the total is 1000 ms.
        if (appLoaded && !adLoaded) {
            LogUtil.d("app已加载好，广告还没加载完成");
            int delayMillis;
            if (MagicVideoMakerApp.isGooglePlayVersion()) {
                delayMillis = 500;
            } else {
                delayMillis = 3000;
            }
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep a finished activity
     * reachable.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;


        public SplashHandler(SplashActivity splashActivity) {
            activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) return;
            if (msg.what == 1) { //广告与logo展示完毕了
                activity.adLoaded = true;
                activity.startCountdown();
            } else if (msg.what == 2) { //跳转
                activity.skipToMain();
            } else if (msg.what == 3) { //更新倒计时
                // Seconds left from six, using integer division. At 2500 ms after the ad appeared
                // this gives 6 - 2 = 4. From 6000 ms on it is 0, and the label is replaced by the
                // skip button.
                long timeLeft = 6L - ((System.currentTimeMillis() - activity.adShownTime) / 1000);
                if (timeLeft >= 1) {
                    activity.countTimeText.setText(activity.getString(R.string.skip_time, timeLeft));
                } else { //显示“跳过”按钮
                    activity.countTimeText.setVisibility(View.GONE);
                    activity.skipButton.setVisibility(View.VISIBLE);
                }
                // Reposts itself every second for as long as the activity is alive.
                activity.handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    /**
     * 跳转到主界面
     */
    private void skipToMain() {
        // Reached from the skip button and from every queued message 2, so only the first call
        // starts MainActivity.
        if (skipped || destroyed) { //避免重复跳转
            return;
        }
        skipped = true;
        Intent it = new Intent(this, MainActivity.class);
        LogUtil.d("skip start MainActivity");

        startActivity(it);
        finish();
    }

    /**
     * 加载信息流广告，加载成功后展示
     */
    private void loadNormalAd() {
        View nativeAd = NativeAdManager.getInstance().getAdView(NativeAdManager.splashAd, new NativeAdProvider.Listener() {

        });
        if (null != nativeAd) {
            // showAd runs first, so message 1 has already been pushed back to six seconds before
            // the media listener is attached.
            showAd(nativeAd);
            setupMediaView(nativeAd);
        }
    }
    /**
     * 设置MediaView相关事件
     */
    private void setupMediaView(View nativeAd) {
        if (nativeAd instanceof MediaAdView) {
            MediaAdView mediaView = (MediaAdView) nativeAd;
            mediaView.setLordaviaMediaViewListener(new MediaAdView.Listener() {

                @Override
                public void onLoaded() {
                    // A loaded media ad sets adLoaded, so startCountdown queues the jump 500 ms
                    // later instead of waiting out the six seconds.
                    adLoaded = true;
                    startCountdown();
                }

                @Override
                public void onVideoStart() {

                }

            });
        }
    }

    private void showAd(View adView) {
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout adPlaceHolder = (RelativeLayout) findViewById(R.id.fl_adplaceholder);
        adPlaceHolder.removeAllViews();
        adPlaceHolder.addView(adView);
        // Replaces the earlier timeout so the ad gets a full 6000 ms. With the 500 ms added by
        // startCountdown, the jump comes at about 6.5 s.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 6000);
        adShownTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(3, 1000);
        countTimeText.setVisibility(View.VISIBLE);
        // Starts at 6 to match the 6L that message 3 counts down from.
        countTimeText.setText(getString(R.string.skip_time, 6L));
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * xiaomi 专有 开屏
     */
    private void loadSplashAd() {
        adContainer = (ViewGroup) findViewById(R.id.ll_ad);
        // Only failure is handled here. If no failure is reported, the timeout message 1 queued in
        // onCreate still drives the jump.
        SplashAdManager.getInstance().showSplash(adContainer, new SplashAdProvider.Listener() {
            @Override
            public void onFailed(String s) {
                LogUtil.e("onAdFailed :" + s);
                // A failed ad counts as done, so the jump is queued 500 ms later instead of
                // waiting for the timeout.
                adLoaded = true;
                startCountdown();
            }
        });
    }

}
