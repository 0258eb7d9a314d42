/*
 * Drives a four-step video editing screen: cut, reverse, speed and background music, then save.
 * Each edit is handed to a VideoProcessor on the app thread pool while a loading dialog shows, and
 * the result is posted back to the main thread. There, refreshVideoPath points the VideoView at
 * the processor's current output path. editStep selects the active panel, title and controls, and
 * goToNextStep and goToPreviousStep move it while the processor records or undoes steps. In the
 * cut step, a weak-referenced handler polls playback every 100 ms to keep the play head inside the
 * chosen range.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.adsdk.api.BannerAd;
import com.lordavia.lib.common.AdConfig;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;
import com.lordavia.magicvideomaker.ads.BannerAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.utils.FileUtil;
import com.lordavia.magicvideomaker.utils.TimeFormatter;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.magicvideomaker.video.VideoProcessor;
import com.lordavia.magicvideomaker.widget.AdProgressDialog;
import com.lordavia.magicvideomaker.widget.VideoRegionSelectorView;
import com.lordavia.pro.reversevideomakerhr.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the save, cancel, play and select-music views registered
 * in initViews.
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener{

	/** 速度拖动条最大值*/
	private int MAX_SPEED_PROGRESS = 800;
	/** 默认正常速度*/
	private int DEFAULT_SPEED_PROGRESS = 400;
	/** 保存按钮*/
	private Button saveButton;
	/** 取消按钮*/
	private Button cancelButton;
	/** 标题*/
	private TextView titleText;
	/** 剪切界面*/
	private View cutPanel;
	/** 倒放界面*/
	private View reversePanel;
	/** 调速界面*/
	private View speedPanel;
	/** 音乐界面*/
	private View musicPanel;
	/** 视频预览控件*/
	private VideoView videoView;
	/** 播放或暂停按钮*/
	private ImageView playImage;
	/** 剪切时的开始结束时间布局*/
	private View startEndTimeLayout;
	/** 视频片段选择器*/
	private VideoRegionSelectorView regionSelector;
	/** 剪切时间开始时间*/
	private TextView cutStartTimeText;
	/** 剪切时间结束时间*/
	private TextView cutEndTimeText;
	/** 对原视频倒放按钮*/
	private RadioButton reverseOriginalButton;
	/** 对倒放视频再倒放按钮*/
	private RadioButton reverseReversedButton;
	/** 对倒放视频倒放，然后再播放原视频按钮*/
	private RadioButton reverseReversedOriginalButton;
	/** 对原视频倒放，然后再播放倒放视频按钮*/
	private RadioButton reverseOriginalReversedButton;
	/** 倒放按钮列表*/
	private List<RadioButton> reverseButtons = new ArrayList<>();
	/** 各个界面的列表*/
	private List<View> panels = new ArrayList<>();
	/** 调节视频速度拖动条*/
	private SeekBar speedSeekBar;
	/** 原声*/
	private RadioButton originalAudioButton;
	/** 文字*/
	private TextView speedValueText;
	/** 手机音乐*/
	private RadioButton musicAudioButton;
	/** 音乐名称*/
	private TextView selectAudioText;
	/** 广告条广告视图*/
	private BannerAd adView;
	/** 广告条广告容器*/
	private LinearLayout adContainer;
	/** 是否销毁了*/
	private boolean activityDestroyed = false;
	/** 当前编辑步骤*/
	private int editStep = 1;
	/** 当前预览的视频路径*/
	private String currentVideoPath;
	/** 视频播放位置*/
	private int playbackPosition;
	/** 视频处理器*/
	private VideoProcessor videoProcessor;
	/** 进度对话框*/
	private AdProgressDialog loadingDialog;
	/** 主线程handler*/
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 播放位置更新Handler*/
	private  PlaybackHandler playbackHandler;
	/** 是否停止播放*/
	private boolean isPaused = false;
	/** 忽略倒放修改*/
	private boolean ignoreReverseChange = false;
	/** 选择音乐*/
	private String selectedAudio = VideoProcessor.ORIGINAL_AUDIO;
	/** 忽略音乐修改*/
	private boolean ignoreAudioChange = false;

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().trackPage("视频编辑");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_edit);
		// Created before initViews so that startPlayback, reachable from the listeners set up
		// there, always has a handler to post to; built on the main thread, so its messages run on
		// the main looper.
		playbackHandler = new PlaybackHandler(VideoEditActivity.this);
		adContainer = (LinearLayout) findViewById(R.id.lvAds);
		// adSize is the shared BANNER size constant; for one app variant its width and height are
		// overwritten from dimension resources.
		AdConfig.AdSize adSize = AdConfig.AdSize.BANNER;
		if(MagicVideoMakerApp.isXiaomiVersion()){
			adSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
			adSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
		}
		// getBannerAd may return null, in which case nothing is added and the container keeps its
		// layout visibility.
		adView = BannerAdManager.getInstance().getBannerAd(this, null, "ca-app-pub-0000000000000000/0000000000");
		if (adView != null) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
			adView.loadAd();
		}
		// initViews must run before prepareVideo, because the prepare callback reloads the
		// VideoView, whose onPrepared listener uses views and fields set up in initViews.
		initViews();
		prepareVideo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event counts; repeats from a held key fall through to the default
		// handling. Step 1 closes the screen and later steps step back, matching the cancel
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(editStep == 1){
				finish();
			}
			else{
				goToPreviousStep();
			}
			handled = true;
		}
		else {
			handled =	super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 设置子控件
	 */
	private void initViews() {
		cancelButton = (Button)findViewById(R.id.butCancel);
		saveButton = (Button)findViewById(R.id.butSave);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.tvTitle);
		cutPanel = findViewById(R.id.llCut);
		reversePanel = findViewById(R.id.llReverse);
		speedPanel = findViewById(R.id.llSpeed);
		musicPanel = findViewById(R.id.llMusic);
		videoView = (VideoView)findViewById(R.id.videoView);
		playImage = (ImageView)findViewById(R.id.ivPlay);
		startEndTimeLayout = findViewById(R.id.selectStartEndTime);
		regionSelector = (VideoRegionSelectorView)findViewById(R.id.vrsvCut);
		// Dragging the start handle seeks the preview and also becomes the resume position, so the
		// next play starts at the cut start; dragging the end handle only seeks, so the user sees
		// that frame.
		regionSelector.setRangeChangeListener(new VideoRegionSelectorView.RangeChangeListener() {
			@Override
			public void onStartChanged(VideoRegionSelectorView view, int startValue) {
				videoView.seekTo(startValue);
				cutStartTimeText.setText(TimeFormatter.formatDurationWithMillis(startValue));
				playbackPosition = startValue;
			}

			@Override
			public void onEndChanged(VideoRegionSelectorView view, int endValue) {
				videoView.seekTo(endValue);
				cutEndTimeText.setText(TimeFormatter.formatDurationWithMillis(endValue));
			}
		});
		cutEndTimeText = (TextView)findViewById(R.id.tvCutEndTime);
		cutStartTimeText = (TextView)findViewById(R.id.tvCutStartTime);
		playImage.setOnClickListener(this);
		playImage.setVisibility(View.VISIBLE);
		// A released tap on the video toggles playback, and the current position is saved on pause
		// so startPlayback resumes there. Returning true consumes every touch event.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(videoView.isPlaying()){
						videoView.pause();
						playbackPosition = videoView.getCurrentPosition();
						pausePlayback();
					}
					else{
						startPlayback();
					}
				}
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// In the cut step a fresh load shows a still frame and resets the cut range to the
				// whole clip; in later steps the processed preview plays at once with the play
				// icon hidden.
				if(editStep == 1) {
					resumePreview();
					int videoDuration = mp.getDuration();
					// The processor range is reset to 0..duration in milliseconds on every load in
					// step 1, e.g. a 12000 ms clip gives 0 to 12000, so a reload discards an
					// earlier selection.
					videoProcessor.setRange(0, videoDuration);
					if(editStep == 1){//加载完成后，仍在第一步
						// Passes the clip duration and a 1000 ms minimum gap between the handles
						// to the selector.
						regionSelector.setDurationAndMinGap(videoDuration, 1000);
						cutEndTimeText.setText(TimeFormatter.formatDurationWithMillis(videoDuration));
						cutStartTimeText.setText(TimeFormatter.formatDurationWithMillis(0L));
						playImage.setVisibility(View.VISIBLE);
						regionSelector.showRangeHandles();
						startEndTimeLayout.setVisibility(View.VISIBLE);
					}
				}
				else{
					mp.start();
					playImage.setVisibility(View.GONE);
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil.d("videoView onCompletion");
				// On completion the play head is rewound to the cut start, so the next play
				// repeats the selected range rather than starting past the end.
				pausePlayback();
				if(editStep == 1){//播放完成后，仍在第一步
					playbackPosition = regionSelector.getStartValuePosition();
				}
			}
		});

		reverseOriginalButton = (RadioButton)findViewById(R.id.rbReverseOriginal);
		reverseReversedButton = (RadioButton)findViewById(R.id.rbReverseReversed);
		reverseReversedOriginalButton = (RadioButton)findViewById(R.id.rbReverseReversedOriginal);
		reverseOriginalReversedButton = (RadioButton)findViewById(R.id.rbReverseOriginalReversed);
		// The four reverse buttons are kept in a list so reverseCheckListener can uncheck all but
		// the chosen one.
		reverseButtons.add(reverseOriginalButton);
		reverseButtons.add(reverseReversedButton);
		reverseButtons.add(reverseReversedOriginalButton);
		reverseButtons.add(reverseOriginalReversedButton);
		for(RadioButton b : reverseButtons) {
			b.setOnCheckedChangeListener(reverseCheckListener);
		}
		speedValueText = (TextView)findViewById(R.id.tvSpeedValue);
		speedSeekBar = (SeekBar)findViewById(R.id.sbSpeed);
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					double speed;
					// Progress maps piecewise around 400, which is speed 1.00: above it each 100
					// steps add 1.0, so 800 gives 5.00; below it each 500 steps take 1.0 off, so 0
					// gives 0.20 and 150 gives 0.50.
					if (progress > DEFAULT_SPEED_PROGRESS) {
						speed = 1.0 + (progress - DEFAULT_SPEED_PROGRESS) / 100.0;
					}else {
						speed = 1.0 + (progress - DEFAULT_SPEED_PROGRESS) / 500.0;
					}
					// Two decimals; applySpeed later parses this label back as the speed, so the
					// shown text is the value that gets applied.
					DecimalFormat df = new DecimalFormat("######0.00");
					speedValueText.setText(df.format(speed));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				applySpeed();
			}
		});
		speedSeekBar.setProgress(DEFAULT_SPEED_PROGRESS);
		speedSeekBar.setMax(MAX_SPEED_PROGRESS);
		originalAudioButton = (RadioButton)findViewById(R.id.rbOriginalAudio);
		musicAudioButton = (RadioButton)findViewById(R.id.rbMusic);
		selectAudioText = (TextView)findViewById(R.id.tvSelectAudio);
		// Both audio buttons share one listener that keeps them mutually exclusive.
		originalAudioButton.setOnCheckedChangeListener(audioCheckListener);
		musicAudioButton.setOnCheckedChangeListener(audioCheckListener);
		// Tapping the music name opens the picker only while the music option is checked.
		selectAudioText.setOnClickListener(this);
	}

	/**
	 * Only check events are handled. When ignoreAudioChange is set, the check came from
	 * updateStepControls restoring saved state, so the flag is cleared and nothing is reprocessed.
	 * Otherwise original audio selects ORIGINAL_AUDIO, music selects null until a track is picked,
	 * and either choice starts applyAudio.
	 */
	CompoundButton.OnCheckedChangeListener audioCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				if(ignoreAudioChange){
					ignoreAudioChange = false;
				}
				else if(buttonView.getId() == R.id.rbOriginalAudio){
						musicAudioButton.setChecked(false);
						selectAudioText.setTextColor(getResources().getColor(R.color.gray));
						selectedAudio = VideoProcessor.ORIGINAL_AUDIO;
						applyAudio();
				}
				else{
					originalAudioButton.setChecked(false);
					selectAudioText.setTextColor(getResources().getColor(R.color.white));
					selectedAudio = null;
					applyAudio();
				}
				// Unchecks the other button and sets the label color in both the user and the
				// restored case; the resulting uncheck arrives with isChecked false and is
				// ignored.
				if(buttonView.getId() == R.id.rbOriginalAudio)
				{
					musicAudioButton.setChecked(false);
					selectAudioText.setTextColor(getResources().getColor(R.color.gray));
				}
				else{
					originalAudioButton.setChecked(false);
					selectAudioText.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
	};

	/**
	 * Maps each button to reverse mode 1 to 4 in the same order as reverseButtons and starts
	 * processing for it.
	 */
	private CompoundButton.OnCheckedChangeListener reverseCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				// A programmatic check from updateStepControls clears the flag and skips
				// reprocessing, but the loop below still unchecks the other buttons.
				if(ignoreReverseChange){
					ignoreReverseChange = false;
				}
				else if(buttonView.getId() == R.id.rbReverseOriginal)
				{
					applyReverseMode(1);
				}
				else if(buttonView.getId() == R.id.rbReverseReversed){
					applyReverseMode(2);
				}
				else if(buttonView.getId() == R.id.rbReverseReversedOriginal){
					applyReverseMode(3);
				}
				else if(buttonView.getId() == R.id.rbReverseOriginalReversed){
					applyReverseMode(4);
				}
				// Keeps a single reverse button checked; the unchecks it causes arrive with
				// isChecked false and fall through.
				for(RadioButton b : reverseButtons){
					if(b.getId() != buttonView.getId()){
						b.setChecked(false);
					}
				}
			}
		}
	};

	/**
	 * 刷新预览的视频路径
	 */
	private void refreshVideoPath(){
		// The resume position is reset to 0 on every call, but the VideoView is reloaded only when
		// the processor's output path changed; an unchanged path keeps the current load, so no
		// onPrepared follows.
		playbackPosition = 0;
		String path = videoProcessor.getConfig().getPath();
		if(!path.equals(currentVideoPath)){
			currentVideoPath = path;
			playbackPosition = 0;
			// setVideoPath leads to onPrepared later, which shows a still frame in step 1 or
			// autoplays in other steps.
			videoView.setVideoPath(currentVideoPath);
		}
	}

	/**
	 * 准备视频
	 */
	private void prepareVideo() {
		// The dialog is shown before the worker starts and is dismissed only from the main-thread
		// callbacks below.
		showLoading();
		// The source path comes from the EXTRA_VIDEO_PATH extra of the launching intent.
		videoProcessor = new VideoProcessor(getIntent().getStringExtra("EXTRA_VIDEO_PATH"));
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// prepare runs off the main thread; any exception closes the screen with a
					// failure toast.
					videoProcessor.prepare();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Callbacks check activityDestroyed because the worker may finish
							// after onDestroy.
							if(!activityDestroyed) {
								refreshVideoPath();
								loadingDialog.dismiss();
							}
						}
					});
				}
				catch (Exception ex){
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								finish();
								Toast.makeText(VideoEditActivity.this, R.string.process_faild, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

	}

	/**
	 * 应用倒放模式
	 * @param mode
	 */
	private void applyReverseMode(final int mode){
		showLoading();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// On success the step controls are re-synced to the processor's reverse mode
					// after the new preview path is loaded.
					videoProcessor.reverse(mode);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								refreshVideoPath();
								loadingDialog.dismiss();
								updateStepControls();
							}
						}
					});
				}
				catch (Exception ex){
					// A reverse failure finishes the activity, whereas speed and audio failures
					// only show a toast.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								finish();
								Toast.makeText(VideoEditActivity.this, R.string.process_faild, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 应用速度
	 */
	private void applySpeed() {
		showLoading();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The speed is parsed from the label text written by the seek bar, e.g. 1.50.
					videoProcessor.changeSpeed(Double.parseDouble(speedValueText.getText().toString()));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								refreshVideoPath();
								loadingDialog.dismiss();
							}
						}
					});
				}
				catch (IOException | NoSuchAlgorithmException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								Toast.makeText(VideoEditActivity.this, R.string.process_faild, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 应用音乐
	 */
	private void applyAudio() {
		showLoading();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// selectedAudio is ORIGINAL_AUDIO, null for the music option before a track is
					// chosen, or a picked file path.
					videoProcessor.changeAudio(selectedAudio);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								refreshVideoPath();
								loadingDialog.dismiss();
							}
						}
					});
				}
				catch (IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								Toast.makeText(VideoEditActivity.this, R.string.process_faild, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 保存视频
	 */
	private void saveVideo() {
		showLoading();
		MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The current processed output is copied into the video cache as its name
					// without extension plus _no_logo.temp, e.g. clip.mp4 becomes
					// clip_no_logo.temp; that copy and the saved file are both passed on to
					// VideoDetailActivity.
					String path = videoProcessor.getConfig().getPath();
					final File videoFile = new File(path);  // 原video

					final File noLogoFile = new File(VideoFiles.getVideoCacheDir(VideoEditActivity.this),
							videoFile.getName().substring(0, videoFile.getName().lastIndexOf(".")) + "_no_logo.temp");
					FileUtil.copyFile(path, noLogoFile.getAbsolutePath()); // 复制video为temp文件

					// A null saved file is reported as a save failure on the main thread; a
					// non-null one is added to the media store first.
					final File outputFile = videoProcessor.getSavedFile();
					if(outputFile != null){
						VideoFiles.addToMediaStore(outputFile);
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								if(outputFile == null){
									Toast.makeText(VideoEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
								}
								else{
									Intent intent = new Intent(VideoEditActivity.this, VideoDetailActivity.class);
									intent.putExtra("EXTRA_VIDEO_PATH", outputFile.getAbsolutePath());
									intent.putExtra("EXTRA_NOAD_VIDEO_PATH", noLogoFile.getAbsolutePath());
									intent.putExtra("EXTRA_IS_CAN_REMOVE_LOGO", true);
									// The editor finishes after starting the detail screen, and
									// the success toast shows the saved file's absolute path.
									startActivity(intent);
									finish();
									Toast.makeText(VideoEditActivity.this, getString(R.string.save_succeed,outputFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				}
				catch(IOException ex){
					// An IOException from the copy or the save shows the failure toast and keeps
					// the user on the music step.
					ex.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!activityDestroyed) {
								loadingDialog.dismiss();
								Toast.makeText(VideoEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows a still frame at playbackPosition again whenever the screen returns to the
		// foreground.
		resumePreview();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Set first so that pending main-thread callbacks and the playback handler stop touching
		// views.
		activityDestroyed = true;
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		// The processor is created synchronously in prepareVideo during onCreate, before any
		// background work.
		videoProcessor.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel mirrors the back key: it closes in step 1 and otherwise steps back.
		if(v.getId() == R.id.butCancel){
			if(editStep == 1){
				finish();
			}
			else{
				goToPreviousStep();
			}
		}
		else if(v.getId() == R.id.butSave){
			// Save means next step; in step 4 it leads to saveVideo.
			goToNextStep();
		}
		else if(v.getId() == R.id.ivPlay){
			startPlayback();
		}
		else if(v.getId() == R.id.tvSelectAudio){
			if(musicAudioButton.isChecked()) {
				Intent intent = new Intent();
				intent.setType("audio/*"); // 选择音频
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The content URI is resolved to a file path; picking the same track again does not
			// reprocess.
			String realPath = FileUtil.getRealPath(this, data.getData());
			if(!realPath.equals(selectedAudio)){
				selectedAudio = realPath;
				selectAudioText.setText(realPath);
				applyAudio();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回上一步
	 */
	private void goToPreviousStep() {
		switch (editStep){
			case 1:
				break;
			case 2:
			case 3:
			case 4:
				// Each back move undoes one processor step, reloads the preview and hides the
				// current panel with a slide-out before the step changes.
				videoProcessor.undo();
				refreshVideoPath();
				hideStepPanel(false);
				// From step 4 the step drops by two, mirroring goToNextStep, so backward moves go
				// 4 to 2 to 1.
				if(editStep == 4){
					editStep--;
				}
				editStep--;
				updateStepControls();
				showStepPanel(false);
				break;
		}
	}

	/**
	 * 下一步
	 */
	private void goToNextStep() {
		// Playback stops and the play icon returns before leaving a step.
		videoView.pause();
		playImage.setVisibility(View.VISIBLE);
		switch (editStep){
			case 1:
				// Step 1 commits the selected range in milliseconds, e.g. handles at 2000 and 9000
				// keep that span.
				videoProcessor.applyCut(regionSelector.getStartValuePosition(), regionSelector.getEndValuePosition());
				// If the config's reverse mode is 1 after the cut, mode 2 is applied in the
				// background; that job reloads the preview and re-syncs the controls on its own
				// when it finishes.
				if(videoProcessor.getConfig().getReverseMode() == 1){
					applyReverseMode(2); //预览，赋值为逆序
				}
				break;
			case 2:
			case 3:
				// Steps 2 and 3 record step numbers 4 and 5 on the processor.
				videoProcessor.setStep(editStep + 2);
				break;
			case 4:
				// Step 4 saves and returns without changing editStep or the panels.
				saveVideo();
				return;
			default:
				return;
		}
		refreshVideoPath();
		// With isNext true, hideStepPanel only sets the title, so the previous panel stays visible
		// under the new one.
		hideStepPanel(true);
		// From step 2 the step advances by two, so forward moves go 1, 2, 4 and step 3 is passed
		// over.
		if(editStep == 2){
			editStep++;
		}
		editStep++;
		updateStepControls();
		showStepPanel(true);
	}

	/**
	 * 下一步或上一步时，更新页面控件
	 */
	private void updateStepControls() {
		// Re-syncs the active step's controls with the processor config after navigation or
		// processing. Each programmatic check sets the matching ignore flag first so the listener
		// does not start another processing job.
		switch (editStep){
			case 1:
				regionSelector.showRangeHandles();
				break;
			case 2:
				switch (videoProcessor.getConfig().getReverseMode()){
					case 1:
						if(!reverseOriginalButton.isChecked()){
							ignoreReverseChange = true;
							reverseOriginalButton.setChecked(true);
						}
						break;
					case 2:
						if(!reverseReversedButton.isChecked()){
							ignoreReverseChange = true;
							reverseReversedButton.setChecked(true);
						}
						break;
					case 3:
						if(!reverseReversedOriginalButton.isChecked()){
							ignoreReverseChange = true;
							reverseReversedOriginalButton.setChecked(true);
						}
						break;
					case 4:
						if(!reverseOriginalReversedButton.isChecked()){
							ignoreReverseChange = true;
							reverseOriginalReversedButton.setChecked(true);
						}
						break;
				}
				break;
			case 3:
				// Inverse of the seek bar mapping: speed 2.5 gives 1.5 times 100 plus 400, which
				// is 550, and speed 0.5 gives -0.5 times 500 plus 400, which is 150. The cast
				// truncates toward zero.
				double speed = videoProcessor.getConfig().getSpeed();
				int progress;
				if(speed > 1.0){
					progress = (int)((speed - 1.0) * 100 + DEFAULT_SPEED_PROGRESS);
				}
				else{
					progress = (int)((speed - 1.0) * 500 + DEFAULT_SPEED_PROGRESS);
				}
				// The label gets the raw double text, e.g. 2.5, not the two-decimal form the seek
				// bar writes.
				speedValueText.setText(String.valueOf(speed));
				speedSeekBar.setProgress(progress);
				break;
			case 4:
				selectedAudio = videoProcessor.getConfig().getAudio();
				// Null audio means the music option without a chosen track, so the label shows the
				// add-music prompt.
				if(selectedAudio == null){
					if(!musicAudioButton.isChecked()) {
						ignoreAudioChange = true;
						musicAudioButton.setChecked(true);
					}
					selectAudioText.setText(R.string.add_music);
				}
				else if(selectedAudio.equals(VideoProcessor.ORIGINAL_AUDIO)){
					if(!originalAudioButton.isChecked()) {
						ignoreAudioChange = true;
						originalAudioButton.setChecked(true);
					}
					selectAudioText.setText(R.string.add_music);
				}
				else{
					if(!musicAudioButton.isChecked()) {
						ignoreAudioChange = true;
						musicAudioButton.setChecked(true);
					}
					// In the picked-track case original audio is also unchecked directly.
					originalAudioButton.setChecked(false);
					selectAudioText.setText(selectedAudio);
				}
				break;
		}
	}

	/**
	 * 显示某个步骤的编辑面板
	 * @param isNext 是否是下一步
	 */
	private void showStepPanel(boolean isNext){
		// Sets the title and button labels for the step; the slide-in animation plays only when
		// moving forward.
		View curPanel;
		switch (editStep){
			case 1:
				curPanel = cutPanel;
				titleText.setText(R.string.clip);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.cancel);
				break;
			case 2:
				curPanel = reversePanel;
				titleText.setText(R.string.reverse);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.previous);
				break;
			case 3:
				curPanel = speedPanel;
				titleText.setText(R.string.speed);
				saveButton.setText(R.string.next);
				cancelButton.setText(R.string.previous);
				break;
			case 4:
				curPanel = musicPanel;
				titleText.setText(R.string.music);
				saveButton.setText(R.string.completed);
				cancelButton.setText(R.string.previous);
				break;
			default:
				return;
		}
		curPanel.setVisibility(View.VISIBLE);
		if(isNext) {
			Animation curPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			curPanel.startAnimation(curPanelAnimation);
		}
	}

	/**
	 * 隐藏某个步骤的编辑面板
	 * @param isNext 是否是下一步
	 */
	private void hideStepPanel(boolean isNext){
		View curPanel;
		switch (editStep){
			case 1:
				curPanel = cutPanel;
				titleText.setText(R.string.clip);
				break;
			case 2:
				curPanel = reversePanel;
				titleText.setText(R.string.reverse);
				break;
			case 3:
				curPanel = speedPanel;
				titleText.setText(R.string.speed);
				break;
			case 4:
				curPanel = musicPanel;
				titleText.setText(R.string.music);
				break;
			default:
				return;
		}
		// Only backward moves hide the panel, with a slide-out animation; forward moves leave it
		// visible.
		if(!isNext) {
			curPanel.setVisibility(View.GONE);
			Animation curPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			curPanel.startAnimation(curPanelAnimation);
		}
	}

	/**
	 * 开始播放
	 */
	private void startPlayback(){
		// Playback resumes from playbackPosition, which is the cut start after completion or a
		// range stop.
		startEndTimeLayout.setVisibility(View.GONE);
		videoView.seekTo(playbackPosition);
		videoView.start();
		playImage.setVisibility(View.GONE);
		int position = videoView.getCurrentPosition();
		isPaused = false;
		cutStartTimeText.setText(TimeFormatter.formatDurationWithMillis(position));
		regionSelector.setPlayPosition(position);
		// Starts the 100 ms polling loop in PlaybackHandler; message 1 is the only one it handles.
		playbackHandler.sendEmptyMessageDelayed(1,100); //更新播放时间
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback(){
		isPaused = true;
		// Removing pending message 1 and setting isPaused both stop the polling loop.
		playbackHandler.removeMessages(1);
		playImage.setVisibility(View.VISIBLE);
		regionSelector.showRangeHandles();
		startEndTimeLayout.setVisibility(View.VISIBLE);
		// The start label goes back to the cut start rather than the paused position.
		cutStartTimeText.setText(TimeFormatter.formatDurationWithMillis(regionSelector.getStartValuePosition()));
	}

	/**
	 * 播放时更新时间
	 */
	private void updatePlaybackPosition(){
		// Only the cut step enforces the range; other steps play to completion.
		if(editStep == 1){
			int position = videoView.getCurrentPosition();
			// Reaching the end handle pauses and rewinds to the start handle, e.g. with a range of
			// 2000 to 9000, a poll reading 9040 pauses and the next play starts at 2000.
			if(position >= regionSelector.getEndValuePosition()) {
				LogUtil.d("updatePlayingPosition videoView.pause()");
				videoView.pause();
				playbackPosition = regionSelector.getStartValuePosition();
				pausePlayback();
			}
			else{
				regionSelector.setPlayPosition(position);
				cutStartTimeText.setText(TimeFormatter.formatDurationWithMillis(position));
			}
		}
	}

	/**
	 * 显示加载中
	 */
	private void showLoading(){
		// The dialog is created once and reused; it is set non-cancelable, so the user waits for
		// the background job.
		if(loadingDialog == null) {
			loadingDialog = new AdProgressDialog(VideoEditActivity.this);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	/**
	 * 重新刷新预览
	 */
	private void resumePreview(){
		// Starting and then pausing after 200 ms makes the VideoView render a frame, after which
		// it seeks to the saved position.
		videoView.start();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				videoView.pause();
				videoView.seekTo(playbackPosition);
			}
		},200);
	}

	/**
	 * 播放用Handler
	 */
	private static class PlaybackHandler extends Handler {
		/**
		 * A weak reference lets this handler, which can hold delayed messages, exist without
		 * keeping the activity reachable.
		 */
		private WeakReference<VideoEditActivity> activityRef;

		public PlaybackHandler(VideoEditActivity activity) {
			activityRef = new WeakReference<VideoEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped once the activity is collected, destroyed or paused.
			if(activityRef == null || activityRef.get() == null){
				return;
			}
			VideoEditActivity activity = activityRef.get();
			if(activity.activityDestroyed || activity.isPaused){
				return;
			}
			switch (msg.what){
				case 1://更新视频播放位置
					// The loop reschedules itself only while the video is still playing, so it
					// ends on its own after a pause or completion.
					if(activity.videoView.isPlaying()){
						activity.updatePlaybackPosition();
						sendEmptyMessageDelayed(1,100);
					}
					break;
			}
		}

	}
}
