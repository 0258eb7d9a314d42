/*
 * Tests the saved-videos screen under Robolectric. Setup writes three identical clips into the
 * app's external directory, each with a later modification time, and registers fake metadata and a
 * frame for the newest one so its thumbnail can load; then it launches the list. The tests check
 * that rows run newest first, that a tap opens the detail screen for that row, that the edit
 * dialog shares, that the long-press dialog deletes, and that a delete on the detail screen
 * reloads the list.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.drawable.RecyclingBitmapDrawable;
import com.lordavia.magicvideomaker.utils.FileUtil;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.pro.reversevideomakerhr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The saved videos, and what a row offers. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * shadowOf(app) reads the intents started through it, which is how the tests see the detail
     * and share screens being launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Oldest first. */
    private final File[] saved = new File[3];
    /**
     * A fresh activity is set up before every test, so a delete in one test never shows in
     * another.
     */
    private VideoListActivity list;
    private RecyclerView rows;

    @Before
    public void threeSavedVideos() throws IOException {
        File dir = VideoFiles.getAppExternalDir(app);
        // Only 0.mp4 is encoded. The other two are byte copies of it, so the three files differ
        // only in name and modification time.
        Media.clip(new File(dir, "0.mp4"), 1, false);
        for (int i = 0; i < 3; i++) {
            saved[i] = new File(dir, i + ".mp4");
            if (i > 0) {
                FileUtil.copyFile(saved[0].getPath(), saved[i].getPath());
            }
            // Each file is stamped 60000 ms after the one before it: i=0 gets the base, i=2 gets
            // base + 120000. That makes saved[2] the newest, and the list's order and each row's
            // text both come from these times.
            saved[i].setLastModified(1700000000000L + i * 60000);
        }
        // What the platform's thumbnail call reads of the newest video (Robolectric decodes none).
        for (int[] entry : new int[][]{{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 64},
                {MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 48}, {MediaMetadataRetriever.METADATA_KEY_DURATION, 1000}}) {
            // Metadata is registered only under saved[2]'s path, so only the first row is expected
            // to get a thumbnail.
            ShadowMediaMetadataRetriever.addMetadata(saved[2].getPath(), entry[0], String.valueOf(entry[1]));
        }
        // The frame sits at 500000 µs, half of the 1000 ms duration declared above.
        ShadowMediaMetadataRetriever.addFrame(saved[2].getPath(), 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // setupActivity runs the activity through create, start and resume, so the list loads
        // before any test starts.
        list = Robolectric.setupActivity(VideoListActivity.class);
        rows = list.findViewById(R.id.rvVideos);
    }

    @Test
    public void showsNewestFirstWithThumbnailAndOpensDetail() {
        assertRows(saved[2], saved[1], saved[0]);
        ImageView icon = rows.getChildAt(0).findViewById(R.id.icon);
        // The wait ends only once the row's icon holds a RecyclingBitmapDrawable, so a thumbnail
        // built from the registered frame must have arrived.
        Media.waitUntil(() -> icon.getDrawable() instanceof RecyclingBitmapDrawable);
        // Row 1 is saved[1] because the rows run newest first, so the extra must carry that file's
        // path.
        rows.getChildAt(1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved[1].getPath(), detail.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void editIconSharesAndLongPressDeletesThatRow() {
        rows.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        // In the dialog opened by the edit icon, firstItem is the share choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.firstItem).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(saved[2]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text must contain a store link to this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.lordavia.pro.reversevideomakerhr"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // In the long-press dialog, secondItem is the delete choice.
        rows.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.secondItem).performClick();
        assertFalse(saved[1].exists());
        assertEquals("Deleted " + saved[1].getPath(), ShadowToast.getTextOfLatestToast());
        // The remaining rows keep newest-first order, with saved[1] dropped.
        assertRows(saved[2], saved[0]);
    }

    @Test
    public void deleteOnDetailScreenReloadsTheList() {
        // The detail screen is built straight from the extra, not by tapping a row, while the list
        // from setup stays alive.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", saved[2].getPath())).setup().get();
        detail.findViewById(R.id.butDelete).performClick();
        assertFalse(saved[2].exists());
        assertEquals("Deleted " + saved[2].getPath(), ShadowToast.getTextOfLatestToast());
        // The list is never recreated, so seeing two rows proves it reloaded itself after the
        // delete elsewhere.
        assertTrue(detail.isFinishing());
        assertRows(saved[1], saved[0]);
    }

    private void assertRows(File... files) {
        // Rows may rebind after a load or delete, so the count is awaited before any row text is
        // read.
        Media.waitUntil(() -> rows.getChildCount() == files.length);
        // A row's fileName label shows the file's modification time in this pattern, not its name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (int i = 0; i < files.length; i++) {
            assertEquals(format.format(new Date(files[i].lastModified())),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        }
    }
}
