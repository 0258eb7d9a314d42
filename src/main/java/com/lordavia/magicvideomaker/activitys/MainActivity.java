/*
 * Runs the home screen: its buttons open the video list, the more screen, a sample video or the
 * lucky roller, or start picking or recording a video, and the chosen or recorded video goes to
 * VideoEditActivity as a file path. A banner ad is created once and follows the activity's pause,
 * resume and destroy, while onResume hides its container until a stored no-ad expiry passes. Back
 * opens an exit popup offering rating or, once rated or when isXiaomiVersion() is true, a native
 * ad. The camera output Uri is kept in a field and in saved state between starting the camera and
 * getting its result.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.adsdk.api.BannerAd;
import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.lib.common.AdConfig;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.ads.BannerAdManager;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.drawable.ThumbnailManager;
import com.lordavia.magicvideomaker.utils.FileUtil;
import com.lordavia.magicvideomaker.utils.StoreLinks;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.pro.reversevideomakerhr.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key under which takeVideoUri survives the activity being recreated while the camera
     * app is in front.
     */
    private String takeVideoUriStateKey = "SAVED_INSTANCE_TAKE_VIDEO_URI";
    private ImageView launcherIcon;
    private TextView appNameText;
    private View awardView;
    private LinearLayout adContainer;
    private BannerAd adBanner;
    /**
     * File Uri handed to the camera as its output; set when recording starts and cleared once the
     * editor has been opened for it.
     */
    private Uri takeVideoUri;
    private boolean isDestroyed = false;
    private PopupWindow exitPopup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            takeVideoUri = savedInstanceState.getParcelable(takeVideoUriStateKey);
        }
        LogUtil.d("onCreate mTakeVideoUri:" + takeVideoUri);
        appNameText = (TextView) findViewById(R.id.tvAppName);
        launcherIcon = (ImageView) findViewById(R.id.ivIcLauncher);


        adContainer = (LinearLayout) findViewById(R.id.lvAds);
        AdConfig.AdSize banner = AdConfig.AdSize.BANNER;
        if (MagicVideoMakerApp.isXiaomiVersion()) {
            banner.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            banner.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        adBanner = BannerAdManager.getInstance().getBannerAd(this, null, "YOUR_BANNER_AD_UNIT_ID");
        // getBannerAd may return null; then the container gets no ad view, and the lifecycle
        // methods below skip the banner.
        if (adBanner != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adBanner);
            adBanner.loadAd();
        }
        awardView = findViewById(R.id.ivAward);
        if ("com.lordavia.pro.reversevideomaker".equals("com.lordavia.pro.reversevideomaker")) {
            appNameText.setText(R.string.app_name_pro);
            launcherIcon.setImageResource(R.drawable.splash_ic_launcher_pro);
            awardView.setVisibility(View.GONE);
        } else {
            appNameText.setText(R.string.app_name);
            launcherIcon.setImageResource(R.drawable.splash_ic_launcher);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.award);
            awardView.startAnimation(animation);
            awardView.setOnClickListener(this);
        }
        if (MagicVideoMakerApp.isXiaomiVersion()) {
            awardView.setVisibility(View.GONE);
        }
        findViewById(R.id.app_more).setOnClickListener(this);
        findViewById(R.id.list).setOnClickListener(this);
        findViewById(R.id.take_video).setOnClickListener(this);
        findViewById(R.id.select_video).setOnClickListener(this);
        findViewById(R.id.butExample).setOnClickListener(this);
        supportInvalidateOptionsMenu();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(takeVideoUriStateKey, takeVideoUri);
        LogUtil.d("onSaveInstanceState mTakeVideoUri:" + takeVideoUri);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back event opens the exit popup and is consumed; held-key repeats and all
        // other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            result = super.onKeyDown(keyCode, event);
        } else {
            showExitPopup();
            result = true;
        }
        return result;
    }

    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackPage("\u4e3b\u754c\u9762");
    }

    protected void onResume() {
        super.onResume();

        SharedPreferences sp = getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        // KEY_NO_AD_EXPIRE holds an epoch time in milliseconds, with -1 meaning none stored. The
        // container is hidden only while now is before it, e.g. an expiry of now plus 60000 hides
        // ads for one minute, and the first resume after that shows them again.
        long noAdExpire = sp.getLong("KEY_NO_AD_EXPIRE", -1L);
        if (noAdExpire == -1L || System.currentTimeMillis() >= noAdExpire) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        // The banner is destroyed after super.onDestroy, and the shared ThumbnailManager is told
        // to release along with this screen.
        if (adBanner != null) {
            adBanner.destroy();
        }
        ThumbnailManager.getInstance().release();
    }

    protected void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    private void showExitPopup() {
        // A new content view is inflated on every back press, so the visibility choices below
        // start from the layout defaults each time.
        SharedPreferences prefs = getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        View view = View.inflate(this, R.layout.pop_exit, null);
        Button sureExitButton = (Button) view.findViewById(R.id.btn_sureexit);
        Button rateButton = (Button) view.findViewById(R.id.btn_gotorate);
        boolean isCommented = prefs.getBoolean(PrefKeys.IS_COMMENTED_KEY, false);
        // Users who already rated, and builds where isXiaomiVersion() is true, see neither the
        // rate button nor its note; the native ad slot appears instead, but only when the ad
        // manager returns a view.
        if (isCommented || MagicVideoMakerApp.isXiaomiVersion()) {
            rateButton.setVisibility(View.GONE);
            view.findViewById(R.id.pnl_rateNotification).setVisibility(View.GONE);

            LinearLayout rootAd = (LinearLayout) view.findViewById(R.id.rootAd);
            View v = NativeAdManager.getInstance().getAdView(NativeAdManager.exitNativeAd,
                    new NativeAdProvider.Listener() {
                    });
            if (v != null) {
                rootAd.setVisibility(View.VISIBLE);
                rootAd.removeAllViews();
                rootAd.addView(v);
            }
        }

        // Both popup buttons route to this activity's onClick, which tells them apart by id; a tap
        // on the popup's backdrop view dismisses it.
        rateButton.setOnClickListener(this);
        sureExitButton.setOnClickListener(this);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitPopup.dismiss();
            }
        });
        // The PopupWindow is built once and reused; later calls only replace its content view.
        if (exitPopup == null) {
            exitPopup = new PopupWindow(this);
            // The popup covers the screen, and a tap outside the content dismisses it.
            exitPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            exitPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            exitPopup.setBackgroundDrawable(new BitmapDrawable());
            exitPopup.setAnimationStyle(R.style.popwindow_bottom_menu);
            exitPopup.setFocusable(true);
            exitPopup.setOutsideTouchable(true);
        }
        exitPopup.setContentView(view);
        // adContainer is only the anchor supplying the window token; the full-screen popup is
        // placed at the top with no offset.
        exitPopup.showAtLocation(adContainer, Gravity.TOP, 0, 0);
        exitPopup.update();
    }

    public void onClick(View view) {
        // Handles the home buttons and also the two exit-popup buttons registered in
        // showExitPopup, dispatching on view id.
        if (view.getId() == R.id.app_more) {
            startActivity(new Intent(this, MoreActivity.class));
        } else if (view.getId() == R.id.list) {
            startActivity(new Intent(this, VideoListActivity.class));
        } else if (view.getId() == R.id.btn_sureexit) {
            exitPopup.dismiss();
            finish();
        } else if (view.getId() == R.id.btn_gotorate) {
            exitPopup.dismiss();
            // Dismisses the popup first, then hands off to StoreLinks to record the rating and
            // open the store, then logs the click.
            StoreLinks.markCommentedAndRate(this);
            AnalyticsTracker.getInstance().trackEvent("\u70b9\u51fb", "\u53bb\u8bc4\u8bba-\u9000\u51fa", "");
        } else if (view.getId() == R.id.take_video) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The file name is the current time in this pattern plus .mp4, placed in the app's
            // external directory; two recordings started within the same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String videoPath = sdf.format(new Date()) + ".mp4";
            File videoFile = new File(VideoFiles.getAppExternalDir(MagicVideoMakerApp.getAppContext()), videoPath);
            takeVideoUri = Uri.fromFile(videoFile);
            LogUtil.d(" mTakeVideoUri:" + takeVideoUri);
            // Asks the camera app to write to this file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takeVideoUri);
            // Request code 1 marks a recording and 2 marks a pick; onActivityResult branches on
            // these two values.
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.select_video) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        } else if (view.getId() == R.id.butExample) {
            openYoutubeVideo("H7c0CnjquBk");
        } else if (view.getId() == R.id.ivAward) {
            startActivity(new Intent(this, LuckyRollerAct.class));
        }
    }

    private void openYoutubeVideo(String videoId) {
        // The YouTube app scheme is tried first; if no activity handles it, the same video id
        // opens as a web page instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(webIntent);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so a cancelled recording leaves takeVideoUri
        // set until the next recording replaces it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Uri uri = data.getData();
                // The picked content Uri is turned into a file path by FileUtil.getRealPath,
                // because the editor takes EXTRA_VIDEO_PATH as a path.
                startActivity(new Intent(this, VideoEditActivity.class).putExtra("EXTRA_VIDEO_PATH", FileUtil.getRealPath(this, uri)));
            } else if (requestCode == 1) {
                Uri uri;
                // Some camera apps return no intent, or one without a Uri, when EXTRA_OUTPUT was
                // given, so the saved Uri is used instead.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    LogUtil.d("start onActivityResult uri:" + takeVideoUri);
                    uri = takeVideoUri;
                }

                LogUtil.d("onActivityResult uri:" + uri);
                // With neither a returned Uri nor a saved one there is nothing to edit.
                if (uri == null) {
                    return;
                }
                startActivity(new Intent(this, VideoEditActivity.class).putExtra("EXTRA_VIDEO_PATH", FileUtil.getRealPath(this, uri)));
                // Cleared after use so saved state stops carrying a Uri whose result was already
                // handled.
                takeVideoUri = null;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
