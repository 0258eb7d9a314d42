/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.content.Context;

public interface BannerAdProvider {
    BannerAd getBannerAd(Context context, Listener listener, String bannerId);

    interface Listener {
    }
}
