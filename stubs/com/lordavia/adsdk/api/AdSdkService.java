/*
 * Stand-in for the ad SDK's API (outside code, not shipped with this pro build): the types and the
 * members the app calls, no ad network behind them.
 */
package com.lordavia.adsdk.api;

import android.app.Application;

public interface AdSdkService {
    void init(Application context, String bannerId, Boolean isTest);

    boolean isEnabled();
}
