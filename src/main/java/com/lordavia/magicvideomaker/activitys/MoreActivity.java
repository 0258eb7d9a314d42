/*
 * Settings screen: onCreate fills the view fields, hides the pro-upgrade rows (and the more-apps
 * row when isXiaomiVersion() is true), and sends every row tap through one onClick that switches
 * on view id. The remove-logo switch is the only setting stored. It shows the inverse of
 * KEY_IS_ADD_LOGO in the PrefKeys.PRE_DEFAULT_PREF file, which VideoDetailActivity also reads.
 * initViews must run before the listener and visibility calls in onCreate, because they all use
 * the fields it sets. A native list ad goes into lvAds if getAdView returns a view.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.utils.StoreLinks;
import com.lordavia.magicvideomaker.widget.ActionSheet;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 设置页
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout adContainer;
    private TextView commentView;
    private TextView getProView;
    private TextView proTipsView;
    private TextView moreAppView;
    private View proTipsLine;
    private View getProLine;
    private View lockView;
    private Switch removeLogoSwitch;
    /**
     * Opened once in onCreate. It supplies the switch's starting state and is written by the
     * switch listener.
     */
    private SharedPreferences prefs;//默认的preferences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefs = getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);

        // initViews has to come before the setOnClickListener calls below. Until it runs, those
        // fields are still null.
        initToolbar();
        // 初始化所有View
        initViews();
        initAds();
        //设置监听器
        commentView.setOnClickListener(this);
        getProView.setOnClickListener(this);
        proTipsView.setOnClickListener(this);
        moreAppView.setOnClickListener(this);
        // The share and back rows are not kept as fields, so they are looked up here only to
        // attach this listener.
        findViewById(R.id.tv_share_app).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // The two literals are identical, so this block always runs. The pro tips and get-pro
        // rows, their divider lines and the lock icon are hidden on every start.
        if ("com.lordavia.pro.reversevideomaker".equals("com.lordavia.pro.reversevideomaker")) {
            proTipsLine.setVisibility(View.GONE);
            getProLine.setVisibility(View.GONE);
            proTipsView.setVisibility(View.GONE);
            getProView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
        }

        // When isXiaomiVersion() is true, the more-apps row and its line are hidden too. The other
        // calls repeat the block above.
        if (MagicVideoMakerApp.isXiaomiVersion()) {
            lockView.setVisibility(View.GONE);
            proTipsLine.setVisibility(View.GONE);
            getProLine.setVisibility(View.GONE);
            proTipsView.setVisibility(View.GONE);
            getProView.setVisibility(View.GONE);
            findViewById(R.id.line_moreapp).setVisibility(View.GONE);
            moreAppView.setVisibility(View.GONE);
        }

        // Checked means no logo, so the default true for KEY_IS_ADD_LOGO leaves the switch off.
        // The listener is already attached. If the stored value is false, the switch turns on
        // here, the listener fires and writes false back, and the preference is unchanged.
        removeLogoSwitch.setChecked(!prefs.getBoolean("KEY_IS_ADD_LOGO", true));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back from another screen reports the page again.
        AnalyticsTracker.getInstance().trackPage("设置界面");
    }

    /**
     * 初始化广告
     */
    private void initAds() {
        adContainer = (LinearLayout) this.findViewById(R.id.lvAds);
        // The listener has no overrides, so an ad that arrives later is not added. Only a view
        // returned by this call is shown.
        View nativeAd = NativeAdManager.getInstance().getAdView(NativeAdManager.listNativeAd, new NativeAdProvider.Listener() {

        });
        // On null, the container stays empty and keeps the visibility set in the layout.
        if (null != nativeAd) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(nativeAd);
        }
    }

    /**
     * 初始化所有View
     */
    private void initViews() {
        commentView = (TextView) findViewById(R.id.tv_comment);
        getProView = (TextView) findViewById(R.id.tv_getpro);
        proTipsView = (TextView) findViewById(R.id.tv_protips);
        moreAppView = (TextView) findViewById(R.id.tv_moreapp);
        proTipsLine = findViewById(R.id.line_protips);
        getProLine = findViewById(R.id.line_getpro);
        lockView = findViewById(R.id.lock);

        removeLogoSwitch = (Switch) findViewById(R.id.switchRemoveLogo);
        removeLogoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The literal comparison is always true, so every change is saved. KEY_IS_ADD_LOGO
                // is stored as the inverse of isChecked; turning the switch on stores false.
                if ("com.lordavia.pro.reversevideomaker".equals("com.lordavia.pro.reversevideomaker") || MagicVideoMakerApp.isXiaomiVersion()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("KEY_IS_ADD_LOGO", !isChecked);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a later read on another screen sees the new value.
                    editor.apply();
                } else {
                    if(isChecked){
                        LogUtil.d( "not remove logo");
                        ActionSheet actionSheet = new ActionSheet(MoreActivity.this);
                        actionSheet.setCancelable(false);
                        actionSheet.setCanceledOnTouchOutside(false);
                        actionSheet.setTitle(R.string.dlg_but_pro_lock);
                        actionSheet.setPositiveButton(R.string.menu_goto_no_ads, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreLinks.openReverseApp(MoreActivity.this);
                                AnalyticsTracker.getInstance().trackEvent("点击", "解锁自动移除logo开关-Pro下载", "");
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
                    buttonView.setChecked(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Rows are matched by id, and a view whose id is not listed does nothing.
        if (v.getId() == R.id.tv_comment) { // 给个评论
            StoreLinks.markCommentedAndRate(this);
            AnalyticsTracker.getInstance().trackEvent("点击", "去评论-设置", "");
        } else if (v.getId() == R.id.tv_getpro) { // 获取Pro版
            AnalyticsTracker.getInstance().trackEvent("点击", "设置-Pro下载", "");
            StoreLinks.openReverseApp(this);
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.tv_protips) { // 优惠码
            AnalyticsTracker.getInstance().trackEvent("点击", "设置-获取优惠码", "");
            StoreLinks.openConverterSite(this);
        } else if (v.getId() == R.id.tv_moreapp) { // 其他app
            AnalyticsTracker.getInstance().trackEvent("点击", "设置-其他APP", "");
            StoreLinks.openMoreApps(this);
        } else if (v.getId() == R.id.tv_share_app) {
            AnalyticsTracker.getInstance().trackEvent("点击", "设置-分享APP", "");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The text is share_content filled with the store URL for this app. The intent is
            // started directly, without a chooser.
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_content, StoreLinks.getStoreUrl(this)));// 分享的内容
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置新的activity任务队列
            this.startActivity(shareIntent);
        } else if (v.getId() == R.id.switchRemoveLogo) {
            LogUtil.d("switchRemoveLogo click");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the activity, but control still falls through to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }
}
