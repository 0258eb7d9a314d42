package com.lordavia.magicvideomaker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import java.io.File;

/**
 * Where the app keeps its videos: saved ones in its own external movies folder, which needs no
 * storage permission, and work files in its cache.
 */
public class VideoFiles {
    public static File getAppExternalDir(Context context) {
        return made(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
    }

    public static File getVideoCacheDir(Context context) {
        return made(new File(context.getExternalCacheDir(), "video"));
    }

    /** Lets the media store know of a saved video, so galleries list it. */
    public static void addToMediaStore(File file) {
        MediaScannerConnection.scanFile(MagicVideoMakerApp.getAppContext(),
                new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
    }

    private static File made(File dir) {
        dir.mkdirs();
        return dir;
    }
}
