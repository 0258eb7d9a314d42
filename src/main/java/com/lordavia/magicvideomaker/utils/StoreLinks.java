package com.lordavia.magicvideomaker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.magicvideomaker.PrefKeys;

/**
 * Links to store pages and web pages, each opened with ACTION_VIEW. A store page is asked of the
 * store app first (market:), and of the browser when no app takes that.
 */
public class StoreLinks {
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String PUBLISHER = "pub:Lordavia";

    /** This app's store page as a web URL. */
    public static String getStoreUrl(Context context) {
        return WEB_DETAILS + context.getPackageName();
    }

    public static void openMarketApp(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Remembers that the user went to comment, which also unlocks logo removal, then opens this
     * app's store page.
     */
    public static void markCommentedAndRate(Activity activity) {
        activity.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.IS_COMMENTED_KEY, true)
                .putBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", true)
                .apply();
        openAppPage(activity, activity.getPackageName());
    }

    public static void openReverseApp(Context context) {
        openAppPage(context, "com.lordavia.pro.reversevideomaker");
    }

    public static void openMoreApps(Context context) {
        openStorePage(context, "market://search?q=" + PUBLISHER, "https://play.google.com/store/search?q=" + PUBLISHER);
    }

    public static void openConverterSite(Context context) {
        openMarketApp(context, "http://converter.example/");
    }

    private static void openAppPage(Context context, String packageName) {
        openStorePage(context, "market://details?id=" + packageName, WEB_DETAILS + packageName);
    }

    private static void openStorePage(Context context, String marketUrl, String webUrl) {
        try {
            openMarketApp(context, marketUrl);
        } catch (ActivityNotFoundException e) {
            openMarketApp(context, webUrl);
        }
    }
}
