/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.app.Activity;

public interface ActivityInterstitialAdProvider extends InterstitialAdProvider {
    void load(Activity activity, Listener listener);

    void show(Activity activity);

    void showNow(Activity activity);

    void resume(Activity activity);

    void release(Activity activity);
}
