/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.view.View;

import com.lordavia.adsdk.api.model.NativeAdUnit;

public interface NativeAdProvider {
    void loadAd(NativeAdUnit adUnit);

    View getAdView(NativeAdUnit adUnit, Listener listener);

    interface Listener {
    }
}
