/*
 * Stand-in for an outside start-up library that the splash screen attaches to: it does nothing
 * but note the call.
 */
package com.startup;

import android.app.Activity;
import android.util.Log;

public class StartupHook {
    public static void attach(Activity activity) {
        Log.i("StartupHook", "attach " + activity.getClass().getSimpleName());
    }
}
