package com.lordavia.magicvideomaker.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

import com.lordavia.magicvideomaker.ads.InterstitialAdManager;
import com.lordavia.pro.reversevideomakerhr.R;

/**
 * Base of every screen: counts each page switch for the interstitial ad and sets the layout's
 * toolbar as the action bar.
 */
public class BaseActivity extends FragmentActivity {
    /** Cleared when a screen's action sheet is dismissed. */
    protected boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdManager.getInstance().countAndShowAd(this);
    }

    /**
     * The theme has no action bar, so the layout's Toolbar takes its place.
     */
    protected void initToolbar() {
        setActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
