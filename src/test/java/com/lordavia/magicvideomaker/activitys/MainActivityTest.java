/*
 * Checks the main screen's buttons: picking a video from a file or gallery Uri, recording one with
 * the camera, the example link, the back-key exit popup, the ad container tied to the no-ad
 * expiry, and the list and settings buttons. Each test instance builds and sets up its own
 * MainActivity through a kept ActivityController. Before each test, MediaProvider is registered
 * under the media store authority so the activity's content calls reach it. Outcomes are read from
 * the shadows' queues of started activities and from the default preferences file.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.pro.reversevideomakerhr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Picking and recording a video, and the main screen's other buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
    /**
     * The controller is kept so tests can pause and resume the activity or recreate it.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * This is reassigned after recreate, because the recreated activity is a new instance.
     */
    private MainActivity main = controller.get();

    @Before
    public void installMediaStore() {
        // This runs after the field initialisers, so the activity already exists when the provider
        // is registered. It is only reached by the button actions that follow.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store: it knows one video by its content: Uri, and scans the file that the
     * camera is to write, as Android asks it to for an app that targets SDK 23.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so tests can read the last argument passed to call after the activity made it.
         * It is not cleared between tests.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method name is accepted. The argument is recorded, and the same content Uri is
            // always handed back in EXTRA_STREAM.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its Uri or arguments, gets one row whose _data column holds
            // the fixed path. Any content Uri resolved through this provider therefore maps to
            // /storage/emulated/0/DCIM/picked.mp4.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/picked.mp4"});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return "video/mp4";
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The remaining operations are not used by these tests and do nothing.
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void selectVideoOpensEditorWithRealPath() {
        ShadowActivity.IntentForResult pick = click(R.id.select_video);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.mp4")));
        assertEditorOpenedWith("/sdcard/a.mp4");

        Robolectric.setupContentProvider(MediaProvider.class, "gallery");
        pick = click(R.id.select_video);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/7")));
        assertEditorOpenedWith("/storage/emulated/0/DCIM/picked.mp4");
    }

    @Test
    public void takeVideoOpensEditorWithCapturedFile() {
        ShadowActivity.IntentForResult capture = click(R.id.take_video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The file the camera is to write was passed to the media store's call, and it must lie
        // directly in the app's external video directory.
        assertEquals(VideoFiles.getAppExternalDir(main), new File(MediaProvider.scanned).getParentFile());
        // With no data in the result, the editor must fall back to the file it planned for the
        // camera. An empty Intent is tried next and gives the same result.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEditorOpenedWith(MediaProvider.scanned);

        capture = click(R.id.take_video);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEditorOpenedWith(MediaProvider.scanned);
    }

    @Test
    public void cameraResultWithDataOrAfterRecreation() {
        click(R.id.take_video);
        // A result with request code 1 is handled as the camera's. A data Uri in it takes
        // precedence over the planned file.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/cam.mp4")));
        assertEditorOpenedWith("/sdcard/cam.mp4");

        click(R.id.take_video);
        // recreate destroys and rebuilds the activity. A result with no data must still find the
        // planned file, so that path has to survive the recreation.
        main = controller.recreate().get();
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEditorOpenedWith(MediaProvider.scanned);
    }

    @Test
    public void exampleOpensYoutubeAppOrWebPage() {
        main.findViewById(R.id.butExample).performClick();
        // The YouTube app's scheme is tried first. Once Media.onlyBrowserInstalled leaves only a
        // browser, the same video opens as an http page.
        assertEquals("vnd.youtube:H7c0CnjquBk", nextStarted().getDataString());
        Media.onlyBrowserInstalled();
        main.findViewById(R.id.butExample).performClick();
        assertEquals("http://www.youtube.com/watch?v=H7c0CnjquBk", nextStarted().getDataString());
    }

    @Test
    public void backOpensExitPopupThatRatesUntilCommentedAndExits() {
        // Rating sets both commented flags and opens the store page, and the activity stays open
        // so the user can still leave through the popup.
        View popup = back();
        popup.findViewById(R.id.btn_gotorate).performClick();
        assertTrue(prefs.getBoolean(PrefKeys.IS_COMMENTED_KEY, false));
        assertTrue(prefs.getBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", false));
        assertEquals("market://details?id=com.lordavia.pro.reversevideomakerhr", nextStarted().getDataString());
        assertFalse(main.isFinishing());

        // Once the commented flag is set, the popup drops its rate button and rating notice and
        // offers only exit.
        popup = back();
        assertEquals(View.GONE, popup.findViewById(R.id.btn_gotorate).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.pnl_rateNotification).getVisibility());
        popup.findViewById(R.id.btn_sureexit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adContainerHiddenOnlyWhileNoAdPeriodLasts() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvAds).getVisibility());
        // An expiry one minute ahead hides the ads. pause and resume make the activity read the
        // preference again.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + 60000).commit();
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.lvAds).getVisibility());
        // An expiry already past shows the ad container again.
        prefs.edit().putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() - 1).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvAds).getVisibility());
    }

    @Test
    public void listAndSettingsButtonsOpenTheirScreens() {
        main.findViewById(R.id.list).performClick();
        // The list button opens VideoListActivity and app_more opens MoreActivity, both as plain
        // starts rather than starts for a result.
        assertEquals(VideoListActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.app_more).performClick();
        assertEquals(MoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private View back() {
        // The back key must be consumed by onKeyDown and open a popup, not finish the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private ShadowActivity.IntentForResult click(int id) {
        main.findViewById(id).performClick();
        // Gives null if the click started nothing for a result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private Intent nextStarted() {
        // Each call takes the intent off the queue, so successive calls see successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertEditorOpenedWith(String path) {
        Intent editor = nextStarted();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the video's file path in EXTRA_VIDEO_PATH, never the content Uri.
        assertEquals(path, editor.getStringExtra("EXTRA_VIDEO_PATH"));
    }
}
