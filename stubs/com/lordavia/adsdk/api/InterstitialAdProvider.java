/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

public interface InterstitialAdProvider {
    void destroy();

    interface Listener {
    }
}
