/*
 * Stand-in for the maker's analytics service (outside code): it sends nothing and logs each page
 * and event it is given.
 */
package com.lordavia.sdk.common.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsTracker {
    private static final String TAG = "Analytics";
    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void init(Context context, String trackingId, String channel, String appName) {
        Log.i(TAG, "init " + trackingId + " " + channel + " " + appName);
    }

    public void trackPage(String page) {
        Log.i(TAG, "page " + page);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " " + action + " " + label);
    }
}
