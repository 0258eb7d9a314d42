/*
 * Checks the screen that plays a saved video: its playback controls, sharing, deleting, and
 * replacing the logo version with its no-logo copy. Before each test a two-second clip is written
 * to the app's external video directory, and a byte copy of it is placed in the cache directory as
 * the no-logo file. open then starts VideoDetailActivity with both paths and a flag that allows
 * logo removal. removeLogo holds the checks for a removal that succeeds: the copy becomes a new
 * timestamp-named mp4 in the external directory, both old files are gone, and the removal row
 * hides.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.PrefKeys;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Playing a saved video, sharing it and removing its logo. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE);
    private File saved;
    private File noLogo;
    private VideoDetailActivity detail;

    @Before
    public void savedVideoAndItsNoLogoCopy() throws IOException {
        // Two seconds long, as the end time "00:02" and the seek bar maximum of 2000 below show.
        saved = Media.clip(new File(VideoFiles.getAppExternalDir(app), "saved.mp4"), 2, true);
        noLogo = new File(VideoFiles.getVideoCacheDir(app), "saved_no_logo.temp");
        // The copy has the same content, but the screen treats it as the version without the logo.
        FileUtil.copyFile(saved.getPath(), noLogo.getPath());
    }

    @Test
    public void playsOnPrepareWithControlsAndShares() throws IOException {
        open(false);
        VideoView video = detail.findViewById(R.id.videoView);
        // Once the player is prepared, playback starts without a click.
        assertTrue(Media.prepared(video).isPlaying());
        assertEquals("00:02", ((TextView) detail.findViewById(R.id.tvEndTime)).getText().toString());
        // The seek bar counts in milliseconds: 2 s gives a maximum of 2000.
        assertEquals(2000, ((SeekBar) detail.findViewById(R.id.sbProgress)).getMax());

        // The shadow VideoView keeps its own play state, which the prepared player does not set.
        detail.findViewById(R.id.ivPlay).performClick();
        assertTrue(video.isPlaying());
        detail.findViewById(R.id.ivPlay).performClick();
        assertFalse(video.isPlaying());

        // Each tap on the video toggles the bottom control bar: the first hides it and the second
        // shows it again.
        Media.tap(video);
        assertEquals(View.GONE, detail.findViewById(R.id.llBottomControlView).getVisibility());
        Media.tap(video);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llBottomControlView).getVisibility());

        detail.findViewById(R.id.butShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. Its stream is the saved file's
        // file: Uri.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with"));
    }

    @Test
    public void removeLogoPlaysTheNoLogoCopyInstead() {
        open(true);
        // With the rating flag not written to false, removal is not locked.
        assertEquals(View.GONE, detail.findViewById(R.id.lock).getVisibility());
        // Moving the copy away makes removal fail. The saved file must survive, the player must
        // keep its path, and a failure toast must appear.
        File copy = new File(noLogo.getPath() + ".moved");
        assertTrue(noLogo.renameTo(copy));
        detail.findViewById(R.id.butRemoveLogo).performClick();
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), shadowOf((VideoView) detail.findViewById(R.id.videoView)).getVideoPath());
        assertEquals("Processing failed", ShadowToast.getTextOfLatestToast());

        // Putting the copy back lets the same button succeed. Share and delete then act on the new
        // file that is playing.
        assertTrue(copy.renameTo(noLogo));
        File playing = removeLogo();
        detail.findViewById(R.id.butShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(playing), share.getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(R.id.butDelete).performClick();
        assertFalse(playing.exists());
    }

    @Test
    public void removeLogoIsLockedUntilRated() {
        // Writing false explicitly locks removal until the user rates.
        prefs.edit().putBoolean("KEY_IS_COMMENTED_REMOVE_LOGO", false).commit();
        open(true);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lock).getVisibility());
        detail.findViewById(R.id.butRemoveLogo).performClick();
        assertTrue(saved.exists());
        // Confirming the rate dialog opens the store page and unlocks removal at once, without
        // reopening the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("market://details?id=com.lordavia.pro.reversevideomakerhr",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, detail.findViewById(R.id.lock).getVisibility());
        removeLogo();
    }

    @Test
    public void removeLogoOfferedOnlyWhenAllowedAndLogoOn() {
        open(false);
        // With the flag false the removal row is hidden. Below, turning the logo off in settings
        // hides it even when removal is allowed.
        assertEquals(View.GONE, detail.findViewById(R.id.llRemoveLogo).getVisibility());
        prefs.edit().putBoolean("KEY_IS_ADD_LOGO", false).commit();
        open(true);
        assertEquals(View.GONE, detail.findViewById(R.id.llRemoveLogo).getVisibility());
    }

    private File removeLogo() {
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llRemoveLogo).getVisibility());
        detail.findViewById(R.id.butRemoveLogo).performClick();
        File playing = new File(shadowOf((VideoView) detail.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(VideoFiles.getAppExternalDir(app), playing.getParentFile());
        // The new name is four digits and then five hyphen-led two-digit groups, such as
        // 1234-56-78-90-12-34.mp4.
        assertTrue(playing.getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
        assertTrue(playing.exists());
        assertFalse(saved.exists());
        assertFalse(noLogo.exists());
        assertEquals(View.GONE, detail.findViewById(R.id.llRemoveLogo).getVisibility());
        assertEquals("Logo removed", ShadowToast.getTextOfLatestToast());
        return playing;
    }

    private void open(boolean canRemoveLogo) {
        // Each call builds a new activity and replaces detail, so open can be called twice in one
        // test.
        detail = Robolectric.buildActivity(VideoDetailActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", saved.getPath())
                .putExtra("EXTRA_NOAD_VIDEO_PATH", noLogo.getPath())
                .putExtra("EXTRA_IS_CAN_REMOVE_LOGO", canRemoveLogo)).setup().get();
    }
}
