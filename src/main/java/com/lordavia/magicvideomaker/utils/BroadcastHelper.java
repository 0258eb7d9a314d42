/*
 * Sends the delete-video action through LocalBroadcastManager, so it reaches only receivers in
 * this process that are registered for it, such as the video list.
 */
package com.lordavia.magicvideomaker.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

/**
 * Broadcasts inside the app, for screens that show saved videos.
 */
public class BroadcastHelper {
    public static final String ACTION_DELETE_VIDEO = "com.lordavia.magicvideomaker.ACTION_DELETE_VIDEO";

    public static void sendDeleteVideoBroadcast() {
        // Uses the application context and adds no extras; receivers are not told which video
        // went.
        LocalBroadcastManager.getInstance(MagicVideoMakerApp.getAppContext())
                .sendBroadcast(new Intent(ACTION_DELETE_VIDEO));
    }
}
