/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.sdk.common;

/** A native ad view that plays media; the splash screen listens for it to load. */
public interface MediaAdView {
    void setLordaviaMediaViewListener(Listener listener);

    interface Listener {
        void onLoaded();

        void onVideoStart();
    }
}
