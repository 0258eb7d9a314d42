/*
 * Drives VideoEditActivity through its steps as a user would: the clip step with its cut selector,
 * the reverse step, the music step, and saving, which ends by opening VideoDetailActivity. Clips
 * and audio are made by the Media helper in a per-test temporary folder. Each processing step
 * shows a loading dialog and then switches the VideoView to a new path, so the helpers use
 * Media.waitUntil to wait for the dialog to close and the path to change. open must run first
 * because it stores that dialog in loading, and next and waitForPath read it.
 */
package com.lordavia.magicvideomaker.activitys;

import static com.lordavia.magicvideomaker.Media.assertDuration;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.widget.AdProgressDialog;
import com.lordavia.magicvideomaker.widget.VideoRegionSelectorView;
import com.lordavia.pro.reversevideomakerhr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Editing a clip and saving it, as a user does it in VideoEditActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    /**
     * The folder and the clips in it are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoEditActivity editor;
    /**
     * Set by open to the AdProgressDialog shown while the source is prepared. next and waitForPath
     * watch it.
     */
    private Dialog loading;

    @Test
    public void cutReverseMusicAndPrevious() throws Exception {
        open(Media.clip(tmp.newFile("clip.mp4"), 3, true));
        // This is the path the editor plays after preparing the source, and it may differ from the
        // source file. Cancelling back to the clip step must restore it.
        String prepared = path();
        VideoView video = editor.findViewById(R.id.videoView);
        editor.findViewById(R.id.ivPlay).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, editor.findViewById(R.id.ivPlay).getVisibility());
        Media.tap(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivPlay).getVisibility());
        VideoRegionSelectorView selector = editor.findViewById(R.id.vrsvCut);
        // For a 3000 ms clip, moving the handles to a quarter and three quarters of the selector's
        // width gives a region of roughly 750 to 2250 ms. The assertion below allows slack for the
        // handle widths.
        drag(editor.findViewById(R.id.ivStartPosition), selector.getWidth() / 4);
        drag(editor.findViewById(R.id.ivEndPosition), selector.getWidth() * 3 / 4);
        int start = selector.getStartValuePosition();
        int end = selector.getEndValuePosition();
        assertTrue(start > 500 && end < 2500 && end - start > 1000);

        // next processes the cut and moves to the reverse step, which starts on "reversed". The
        // result lasts as long as the cut: for 750 to 2250 ms that is 1.5 s.
        String reversed = next();
        assertEquals("Reverse", text(R.id.tvTitle));
        assertTrue(((RadioButton) editor.findViewById(R.id.rbReverseReversed)).isChecked());
        assertDuration((end - start) / 1000.0, reversed);
        int[] ends = Media.ends(reversed);
        assertTrue(ends[0] > ends[1] + 10);

        // Original-then-reversed plays the cut twice, so 1.5 s becomes 3.0 s.
        editor.findViewById(R.id.rbReverseOriginalReversed).performClick();
        String both = waitForPath(reversed);
        assertDuration(2 * (end - start) / 1000.0, both);

        next();
        assertEquals("Music", text(R.id.tvTitle));
        // On the last step the save button reads "Completed", and its next click saves.
        assertEquals("Completed", text(R.id.butSave));
        editor.findViewById(R.id.rbMusic).performClick();
        editor.findViewById(R.id.tvSelectAudio).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", pick.getType());
        // The track lasts one second, yet the output must keep the video's full duration. The
        // expected peak is 0.
        File music = Media.silence(tmp.newFile("music.m4a"), 1);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        String withMusic = waitForPath(both);
        assertEquals(0, Media.peak(withMusic));
        assertDuration(Media.duration(both), withMusic);
        // Switching back to the original audio must bring back the exact earlier path, not a new
        // file.
        editor.findViewById(R.id.rbOriginalAudio).performClick();
        assertEquals(both, waitForPath(withMusic));

        // Each cancel steps back one screen and restores that step's path and radio choice.
        editor.findViewById(R.id.butCancel).performClick();
        assertEquals("Reverse", text(R.id.tvTitle));
        assertEquals(both, path());
        assertTrue(((RadioButton) editor.findViewById(R.id.rbReverseOriginalReversed)).isChecked());
        editor.findViewById(R.id.butCancel).performClick();
        assertEquals("Clip", text(R.id.tvTitle));
        assertEquals(prepared, path());
    }

    @Test
    public void selectorKeepsHandlesAndPlayMarkerOnTheTrack() throws Exception {
        open(Media.clip(tmp.newFile("clip.mp4"), 3, false));
        VideoRegionSelectorView selector = editor.findViewById(R.id.vrsvCut);
        View start = editor.findViewById(R.id.ivStartPosition);
        View end = editor.findViewById(R.id.ivEndPosition);
        View marker = editor.findViewById(R.id.ivPlayPosition);
        // Before any move, the selector's end value is taken as the clip's duration in ms.
        int duration = selector.getEndValuePosition();
        // The handles share a track of width minus both handle widths. The start handle's left
        // runs from 0 to track, and the end handle's left runs from the start handle's width to
        // that width plus track.
        int track = selector.getWidth() - start.getWidth() - end.getWidth();
        selector.setStartValuePosition(duration / 4);
        selector.setEndValuePosition(duration / 2);
        // The setters request a layout instead of moving the handles at once, so the looper is
        // idled for the layout pass.
        assertTrue(start.isLayoutRequested() && end.isLayoutRequested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // duration/4 puts the start handle's left at track/4, and duration/2 puts the end handle's
        // left at start width + track/2, each within 1 px.
        assertEquals(track / 4, start.getLeft(), 1);
        assertEquals(start.getWidth() + track / 2, end.getLeft(), 1);
        // Read back through pixel positions, the value is kept within 1% of the duration.
        assertEquals(duration / 2, selector.getEndValuePosition(), duration / 100);

        selector.setPlayPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 0 puts the marker at the start handle's right edge, and the full duration puts
        // it at the end handle's left edge.
        assertEquals(start.getWidth(), marker.getLeft());
        selector.setPlayPosition(duration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(selector.getWidth() - end.getWidth(), marker.getLeft());
    }

    @Test
    public void completedSavesWithLogoAndOpensDetail() throws Exception {
        Intent detail = save(Media.clip(tmp.newFile("clip.mp4"), 2, false));
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        String saved = detail.getStringExtra("EXTRA_VIDEO_PATH");
        String noLogo = detail.getStringExtra("EXTRA_NOAD_VIDEO_PATH");
        assertTrue(new File(saved).getName().matches("\\d{4}(-\\d\\d){5}\\.mp4"));
        // The saved file must be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertEquals(java.util.List.of("video", "audio"), Media.streams(saved));
        // The square icon, a fifth of the width wide, one fortieth of the frame in from its corner.
        assertArrayEquals(new int[]{50, 34, 12, 12}, logoBox(saved, noLogo));
    }

    @Test
    public void saveLeavesLogoOutWhenSwitchedOff() throws Exception {
        // Clicking the settings switch writes KEY_IS_ADD_LOGO as false, which this save reads.
        Robolectric.setupActivity(MoreActivity.class).findViewById(R.id.switchRemoveLogo).performClick();
        Intent detail = save(Media.clip(tmp.newFile("clip.mp4"), 2, true));
        // If no pixel differs, logoBox reports a width of -1 - 64 + 1 = -64, so a width of 0 or
        // less means no logo was drawn.
        assertTrue(logoBox(detail.getStringExtra("EXTRA_VIDEO_PATH"), detail.getStringExtra("EXTRA_NOAD_VIDEO_PATH"))[2] <= 0);
    }

    @Test
    public void missingSourceToastsAndCloses() {
        // The source file does not exist, so preparing must fail, show a toast and finish the
        // editor.
        editor = Robolectric.buildActivity(VideoEditActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", tmp.getRoot() + "/none.mp4")).setup().get();
        Media.waitUntil(() -> editor.isFinishing());
        assertEquals("Processing failed", ShadowToast.getTextOfLatestToast());
    }

    /** Left, top, width and height of the pixels that saving changed in the first 64x48 frame. */
    private static int[] logoBox(String saved, String noLogo) throws Exception {
        int[] with = Media.firstFrame(saved);
        int[] without = Media.firstFrame(noLogo);
        // left and top start at the frame size and right and bottom at -1, so the first pixel that
        // differs sets all four.
        int left = 64, top = 48, right = -1, bottom = -1;
        for (int i = 0; i < with.length; i++) {
            // Only differences greater than 30 count, so small differences between the two
            // encodings are ignored.
            if (Math.abs(with[i] - without[i]) > 30) {
                // Pixels are in rows of 64, so i = 130 is x 2, y 2.
                left = Math.min(left, i % 64);
                right = Math.max(right, i % 64);
                top = Math.min(top, i / 64);
                bottom = Math.max(bottom, i / 64);
            }
        }
        // Widths include both ends: changed columns 50 to 61 give a width of 12.
        return new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    /** Opens the clip, goes through the steps with their defaults, saves, and gives what opened next. */
    private Intent save(File clip) throws Exception {
        open(clip);
        // The first next leaves the clip step and the second leaves the reverse step, both with
        // their defaults. The click below then saves from the music step.
        next();
        next();
        editor.findViewById(R.id.butSave).performClick();
        // The editor finishes itself once saving is done, and the detail screen is what it
        // started.
        Media.waitUntil(() -> editor.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void open(File clip) throws Exception {
        editor = Robolectric.buildActivity(VideoEditActivity.class, new Intent()
                .putExtra("EXTRA_VIDEO_PATH", clip.getPath())).setup().get();
        // Right after setup, the latest dialog is the loading dialog shown while the source is
        // prepared.
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AdProgressDialog);
        // With old set to null, any path counts once the dialog has closed.
        waitForPath(null);
        Media.prepared(editor.findViewById(R.id.videoView));
        // The cut start is shown as minutes, seconds and milliseconds.
        assertEquals("00:00.000", text(R.id.tvCutStartTime));
    }

    /** "next", and the preview that it leads to. */
    private String next() {
        editor.findViewById(R.id.butSave).performClick();
        // This only waits for the dialog to close, so a step that does not change the path still
        // returns.
        Media.waitUntil(() -> !loading.isShowing());
        return path();
    }

    private String waitForPath(String old) {
        // path() is checked for null before equals. A new path that equals old keeps the wait
        // going.
        Media.waitUntil(() -> !loading.isShowing() && path() != null && !path().equals(old));
        return path();
    }

    private String path() {
        return shadowOf((VideoView) editor.findViewById(R.id.videoView)).getVideoPath();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** Drags the handle by its middle until its left edge is at x. */
    private static void drag(View handle, int x) {
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // from is the handle's middle in window coordinates. Moving by x minus the current left
        // edge puts the left edge at x: with left 0 at window x 20 and width 40, from is 40 and x
        // = 100 gives a target of 140.
        float from = at[0] + handle.getWidth() / 2f;
        float to = from - handle.getLeft() + x;
        // All three events share the down time t, and the move and up follow 300 and 400 ms later.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, to, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, to, 10, 0));
        // The selector places the handle through its leftMargin, so after the drag the margin must
        // equal x exactly.
        assertEquals(x, ((RelativeLayout.LayoutParams) handle.getLayoutParams()).leftMargin);
    }
}
