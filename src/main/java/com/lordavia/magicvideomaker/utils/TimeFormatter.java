package com.lordavia.magicvideomaker.utils;

import java.util.Locale;

/**
 * Formats play positions and lengths given in milliseconds.
 */
public class TimeFormatter {
    /** mm:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** formatDuration followed by the milliseconds, as in 01:05.250. */
    public static String formatDurationWithMillis(long millis) {
        return String.format(Locale.US, "%s.%03d", formatDuration(millis), millis % 1000);
    }
}
