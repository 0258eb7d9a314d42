/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BannerAd extends FrameLayout {
    public BannerAd(Context context) {
        super(context);
    }

    public abstract void loadAd();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
