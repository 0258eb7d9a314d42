/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.view.ViewGroup;

public interface SplashAdProvider {
    void showSplash(ViewGroup container, Listener listener);

    interface Listener {
        void onFailed(String message);
    }
}
