/*
 * Stand-in for the maker's logging library (outside code): the calls the app makes, passed to
 * android.util.Log while debug output is on.
 */
package com.lordavia.sdk.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MagicVideoMaker";
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
