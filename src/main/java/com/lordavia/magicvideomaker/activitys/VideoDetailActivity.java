/*
 * Plays one saved video and offers share, delete and logo removal for it. The path comes from
 * EXTRA_VIDEO_PATH, and playback starts on its own once VideoView is prepared. DetailHandler
 * drives the on-screen controls: message 1 hides them after a delay, and message 2 refreshes the
 * seek bar and time every second. showControls, hideControls and the play button queue or cancel
 * these messages. Logo removal swaps in the file named by EXTRA_NOAD_VIDEO_PATH. It is offered
 * only when the caller allows it and KEY_IS_ADD_LOGO is set, and it stays locked until
 * KEY_IS_COMMENTED_REMOVE_LOGO is true.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;
import com.lordavia.magicvideomaker.FeatureFlags;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.ads.InterstitialAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.utils.BroadcastHelper;
import com.lordavia.magicvideomaker.utils.StoreLinks;
import com.lordavia.magicvideomaker.utils.TimeFormatter;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.magicvideomaker.widget.ActionSheet;
import com.lordavia.pro.reversevideomakerhr.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频详情页
 */

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ImageView playButton;

    private SeekBar progressBar;
    private TextView timeStartText;
    private TextView timeEndText;
    private View bottomControls;
    private View topBar;
    private DetailHandler handler;
    private String videoPath;
    /**
     * True while the user drags the seek bar. While it is set, message 1 keeps postponing the
     * hide.
     */
    private boolean isSeeking = false;
    /**
     * Set on completion. It makes updateProgress show the full duration and makes the play button
     * restart from zero.
     */
    private boolean isCompleted;
    private SharedPreferences prefs;//默认的preferences

    View removeLogoLayout;
    View lockOverlay;

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackPage("视频详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        prefs = getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
        Boolean canRemoveLogo = getIntent().getBooleanExtra("EXTRA_IS_CAN_REMOVE_LOGO", false);

        initToolbar();
        removeLogoLayout = findViewById(R.id.llRemoveLogo);
        lockOverlay = findViewById(R.id.lock);
        // The row appears only if the caller allows removal and a logo is still being added;
        // KEY_IS_ADD_LOGO defaults to true.
        if(canRemoveLogo && prefs.getBoolean("KEY_IS_ADD_LOGO", true)){
            removeLogoLayout.setVisibility(View.VISIBLE);
            // The default depends on FeatureFlags.DEBUG_MODE. With no stored value, the row is
            // locked in debug builds and unlocked otherwise.
            if (prefs.getBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", !FeatureFlags.DEBUG_MODE)) {
                lockOverlay.setVisibility(View.GONE);
            } else {
                lockOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            removeLogoLayout.setVisibility(View.GONE);
            lockOverlay.setVisibility(View.GONE);
        }
        findViewById(R.id.butRemoveLogo).setOnClickListener(this);

        handler = new DetailHandler(this);
        bottomControls = findViewById(R.id.llBottomControlView);
        topBar = findViewById(R.id.llTop);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. setProgress calls from updateProgress also arrive here
                // with fromUser false and are ignored, so the player is not sent back to where it
                // already is.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }
        });
        timeStartText = (TextView) findViewById(R.id.tvStartTime);
        timeEndText = (TextView) findViewById(R.id.tvEndTime);

        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        playButton.setOnClickListener(this);

        videoPath = getIntent().getStringExtra("EXTRA_VIDEO_PATH");
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            //在视频源加载成功后触发
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins without a tap. isCompleted is cleared because a new prepare can
                // follow a completion, for example after setVideoPath on logo removal.
                mp.start();
                isCompleted = false;
                timeEndText.setText(TimeFormatter.formatDuration(mp.getDuration()));
                // The bar's maximum is the duration in milliseconds, so each progress value is a
                // position that seekTo accepts directly. A 90000 ms video gives a bar from 0 to
                // 90000.
                progressBar.setMax(mp.getDuration());
                showControls(2000);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isCompleted = true;
                // -1 keeps the controls up. The player has stopped, so neither the progress tick
                // nor the fade-out is queued.
                showControls(-1);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Showing and hiding happen only on finger up. Returning true below consumes every
                // event, so VideoView's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomControls.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls(2000);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butShare) {
            AnalyticsTracker.getInstance().trackEvent("点击", "详情视频分享", "");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            File file = new File(videoPath);
            Uri uri = Uri.fromFile(file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_content, StoreLinks.getStoreUrl(this)));// 分享的内容
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的activity任务队列
            startActivity(Intent.createChooser(shareIntent, file.getName()));
        } else if (v.getId() == R.id.butDelete) {
            AnalyticsTracker.getInstance().trackEvent("点击", "详情视频删除", "");
            File delFile = new File(videoPath);
            if (!delFile.delete()) {
                return;
            }

            // The toast text is the delete_succeed string filled with the deleted file's path.
            Toast.makeText(this,
                    getResources().getString(R.string.delete_succeed, videoPath),
                    Toast.LENGTH_SHORT).show();
            // The broadcast is sent before finish, while the activity still exists.
            BroadcastHelper.sendDeleteVideoBroadcast();
            finish();
        } else if (v.getId() == R.id.back) {
            this.finish();
        } else if (v.getId() == R.id.ivPlay) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
                // Pausing cancels both the progress ticks and the pending hide, so the controls
                // stay up and show the play icon.
                handler.removeMessages(2);
                handler.removeMessages(1);
            } else {
                videoView.start();
                // updateProgress runs while isCompleted is still true and shows the full duration.
                // The lines below then reset the bar and time to zero for the restart.
                updateProgress();
                if (isCompleted) {
                    progressBar.setProgress(0);
                    timeStartText.setText(TimeFormatter.formatDuration(0L));
                }
                isCompleted = false;
                playButton.setImageResource(R.drawable.pause);
                handler.removeMessages(1);
                handler.removeMessages(2);
                // Hides the controls in 2 s and restarts the one-second progress ticks. Removing
                // both messages first keeps an earlier hide from cutting this one short.
                handler.sendEmptyMessageDelayed(1, 2000);
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        } else if(v.getId() == R.id.butRemoveLogo){
            // Unlocked. This uses the same key and default as the lock overlay in onCreate.
            if(prefs.getBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", !FeatureFlags.DEBUG_MODE)){
                AnalyticsTracker.getInstance().trackEvent("点击", "详情移除视频中logo", "");
                File delFile = new File(videoPath);
                String noadVideoPath = getIntent().getStringExtra("EXTRA_NOAD_VIDEO_PATH");

                // The new name is the current local time in the yyyy-MM-dd-HH-mm-ss pattern plus
                // .mp4.
                String nowVideoName = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                        Locale.getDefault())).format(new Date()) + ".mp4";

                File noadFile = new File(noadVideoPath);
                File nowFile = new File(VideoFiles.getAppExternalDir(MagicVideoMakerApp.getAppContext()),
                        nowVideoName);
                // The no-logo file is moved into the app's external directory under the new name
                // and played, shared and deleted from there. Then the original file is deleted and
                // the row is hidden. If the move fails, both files stay as they are.
                if (!noadFile.renameTo(nowFile)) {
                    Toast.makeText(this, R.string.process_faild, Toast.LENGTH_SHORT).show();
                    return;
                }
                videoPath = nowFile.getAbsolutePath();
                videoView.setVideoPath(videoPath);
                delFile.delete();
                removeLogoLayout.setVisibility(View.GONE);
                Toast.makeText(this, R.string.remove_logo_successed, Toast.LENGTH_SHORT).show();
            } else {
                ActionSheet actionSheet = new ActionSheet(this);
                actionSheet.setCancelable(false);
                actionSheet.setCanceledOnTouchOutside(false);
                actionSheet.setTitle(R.string.dlg_rate_lock);
                actionSheet.setPositiveButton(R.string.goto_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is hidden at once. The next tap on the button still takes
                        // the unlocked branch only if KEY_IS_COMMENTED_REMOVE_LOGO reads true, and
                        // this class only reads that key.
                        lockOverlay.setVisibility(View.GONE);
                        StoreLinks.markCommentedAndRate(VideoDetailActivity.this);
                        AnalyticsTracker.getInstance().trackEvent("点击", "去评论-解锁移除logo", "");
                    }
                });
                actionSheet.setNegativeButton(R.string.no_thanks, null);
                actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
                actionSheet.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any interstitial ad that InterstitialAdManager keeps for this activity.
        InterstitialAdManager.getInstance().releaseAd(this, null);
    }

    /**
     * fadeOutTime is in milliseconds. A value of 0 or less, or a paused player, leaves the
     * controls up until the next tap.
     */
    private void showControls(int fadeOutTime) {
        bottomControls.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgress();
        // Cancels an older pending hide, so each call restarts the fade-out timer.
        handler.removeMessages(1);

        if (videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
        if (fadeOutTime > 0 && videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(1, fadeOutTime);
        }
    }

    private void hideControls() {
        bottomControls.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Nothing visible needs refreshing, so the ticks stop; showControls or the play button
        // restarts them.
        handler.removeMessages(2);
    }

    private static class DetailHandler extends Handler {
        private WeakReference<VideoDetailActivity> activityRef;

        public DetailHandler(VideoDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            VideoDetailActivity activity = activityRef.get();
            // isDestroyed() stops messages that arrive after teardown from touching released
            // views.
            if (activity == null || activity.isDestroyed()) return;
            switch (msg.what) {
                case 1: // 隐藏控制栏
                    LogUtil.d("VideoDetail", "FADE_OUT");
                    // While the user drags, the hide is retried every 2 s instead of removing the
                    // controls under the finger.
                    if (activity.isSeeking) {
                        sendEmptyMessageDelayed(1, 2000);
                    } else {
                        activity.hideControls();
                    }
                    break;
                case 2: // 刷新进度
                    LogUtil.d("VideoDetail", "SHOW_PROGRESS");
                    activity.updateProgress();
                    // Reposts itself once a second until removeMessages(2) is called by pause,
                    // hideControls or the play button.
                    msg = obtainMessage(2);
                    sendMessageDelayed(msg, 1000);
                    break;
            }
        }
    }

    private void updateProgress() {
        int currentPos = videoView.getCurrentPosition();
        // After completion the bar is pinned to the full duration, so it reads full even if the
        // reported position ends slightly short.
        if (isCompleted) {
            progressBar.setProgress(videoView.getDuration());
            timeStartText.setText(TimeFormatter.formatDuration(videoView.getDuration()));
        } else {
            progressBar.setProgress(currentPos);
            timeStartText.setText(TimeFormatter
                    .formatDuration(currentPos));
        }
        // The icon follows the real player state, so it stays correct after pauses from the
        // MediaController or seeks.
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
    }
}
