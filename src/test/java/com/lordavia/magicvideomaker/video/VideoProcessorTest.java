/*
 * Tests VideoProcessor on real encoded clips that the Media helper writes into a temporary folder.
 * Each test prepares a 2 s clip, sets its full range, then chains cut, reverse, step, speed,
 * audio, undo and release. After each step it checks the current output named by
 * getConfig().getPath(), by its streams, its duration, the brightness of its frames and its audio
 * peak. Together the tests show that each step replaces the config path, that steps after
 * setStep(4) read the path current at that point, that undo restores both path and settings, and
 * that a failed step throws IOException without changing the config.
 */
package com.lordavia.magicvideomaker.video;

import static com.lordavia.magicvideomaker.Media.assertDuration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lordavia.magicvideomaker.Media;
import com.lordavia.magicvideomaker.utils.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The processor's rules: what each step makes, from which input, and what undo and release keep. */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessorTest {
    /**
     * The rule gives each test an empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A prepared 2 s clip, whose frames read 0 to 70 brightening, with its whole range set. */
    private VideoProcessor prepared(boolean withAudio) throws IOException {
        VideoProcessor processor = new VideoProcessor(Media.clip(tmp.newFile("clip.mp4"), 2, withAudio).getPath());
        processor.prepare();
        processor.setRange(0, 2000);
        return processor;
    }

    @Test
    public void reverseModesKeepTheCutInTheirOrder() throws IOException {
        VideoProcessor processor = prepared(false);
        assertEquals(List.of("video", "audio"), Media.streams(processor.getConfig().getPath()));
        // The cut keeps 500 to 1500 ms, so every reversed output below lasts 1.0 s or a multiple
        // of it.
        processor.applyCut(500, 1500);

        processor.reverse(1);
        // 0.5 s in, the clip's frames read 17; at 1.5 s, 52.
        int[] forward = Media.ends(processor.getConfig().getPath());
        // Brightness climbs from 0 to 70 over 2 s, so 0.5 s gives 70 × 0.25 = 17.5 and 1.5 s gives
        // 52.5, with a tolerance of 4. Mode 1 keeps the cut in forward order.
        assertEquals(17, forward[0], 4);
        assertEquals(52, forward[1], 4);
        assertDuration(1.0, processor.getConfig().getPath());

        processor.reverse(2);
        assertEquals(2, processor.getConfig().getReverseMode());
        int[] reversed = Media.ends(processor.getConfig().getPath());
        assertEquals(52, reversed[0], 4);
        assertEquals(17, reversed[1], 4);
        assertDuration(1.0, processor.getConfig().getPath());

        // Bright ends with a dark middle, and 2.0 s, mean the 1 s cut plays reversed (52 to 17)
        // and then forward again.
        processor.reverse(3);
        int[] frames = Media.brightness(processor.getConfig().getPath(), null);
        assertTrue(frames[0] > frames[frames.length / 2] + 15 && frames[frames.length - 1] > frames[frames.length / 2] + 15);
        assertDuration(2.0, processor.getConfig().getPath());

        // Mode 4 is the mirror of mode 3: forward then reversed, giving dark ends and a bright
        // middle.
        processor.reverse(4);
        frames = Media.brightness(processor.getConfig().getPath(), null);
        assertTrue(frames[0] < frames[frames.length / 2] - 15 && frames[frames.length - 1] < frames[frames.length / 2] - 15);
        assertEquals(4, processor.getConfig().getReverseMode());
    }

    @Test
    public void speedAndAudioWorkFromTheStepInput() throws Exception {
        VideoProcessor processor = prepared(true);
        processor.reverse(2);
        // This path is captured before setStep(4); the steps that follow take it as their input.
        String stepInput = processor.getConfig().getPath();
        processor.setStep(4);

        processor.changeSpeed(2.0);
        assertDuration(1.0, processor.getConfig().getPath());
        // 2 s at 0.2 gives 10 s. Had this step taken the 1 s output of the 2.0 change as input,
        // the result would be 5 s.
        processor.changeSpeed(0.2);
        assertEquals(0.2, processor.getConfig().getSpeed(), 0);
        assertDuration(10.0, processor.getConfig().getPath());

        // The 1 s silent track replaces the sound (peak 0), and the result lasts 2 s, the length
        // of the step input and not of the 10 s speed output.
        processor.changeAudio(Media.silence(tmp.newFile("music.m4a"), 1).getPath());
        assertEquals(0, Media.peak(processor.getConfig().getPath()));
        assertDuration(2.0, processor.getConfig().getPath());
        // Both null and ORIGINAL_AUDIO return the path to the step input itself, which still has
        // sound (peak above 5).
        processor.changeAudio(null);
        assertNull(processor.getConfig().getAudio());
        assertEquals(stepInput, processor.getConfig().getPath());
        processor.changeAudio(VideoProcessor.ORIGINAL_AUDIO);
        assertEquals(stepInput, processor.getConfig().getPath());
        assertTrue(Media.peak(stepInput) > 5);
    }

    @Test
    public void undoReuseAndReleaseKeepTheNoLogoCopy() throws IOException {
        VideoProcessor processor = prepared(true);
        String source = processor.getConfig().getPath();
        processor.applyCut(0, 1000);
        processor.reverse(2);
        String reversed = processor.getConfig().getPath();
        // This time is kept to prove later that redoing the reverse reuses this file rather than
        // writing it again.
        long made = new File(reversed).lastModified();
        processor.setStep(4);
        processor.changeAudio(Media.silence(tmp.newFile("music.m4a"), 1).getPath());
        String withMusic = processor.getConfig().getPath();

        // The first undo drops the music step and restores the reversed path along with
        // ORIGINAL_AUDIO.
        processor.undo();
        assertEquals(reversed, processor.getConfig().getPath());
        assertEquals(VideoProcessor.ORIGINAL_AUDIO, processor.getConfig().getAudio());
        // The second undo returns to the prepared file and to reverse mode 1.
        processor.undo();
        assertEquals(source, processor.getConfig().getPath());
        assertEquals(1, processor.getConfig().getReverseMode());
        // The same cut and mode give back the same path with an unchanged modification time, so
        // the earlier output is reused.
        processor.reverse(2);
        assertEquals(reversed, processor.getConfig().getPath());
        assertEquals(made, new File(reversed).lastModified());

        File noLogo = new File(new File(reversed).getParent(), "copy_no_logo.temp");
        FileUtil.copyFile(reversed, noLogo.getPath());
        // release deletes the prepared, reversed and music outputs, but not the copy_no_logo.temp
        // file beside them.
        processor.release();
        for (String path : List.of(source, reversed, withMusic)) {
            assertFalse(new File(path).exists());
        }
        assertTrue(noLogo.exists());
    }

    @Test
    public void failedStepsThrowAndKeepTheState() throws IOException {
        File text = tmp.newFile("notes.mp4");
        // This file has an .mp4 name but holds only audio, and prepare rejects it with
        // IOException.
        FileUtil.copyFile(Media.silence(tmp.newFile("a.m4a"), 1).getPath(), text.getPath());
        assertThrows(IOException.class, () -> new VideoProcessor(text.getPath()).prepare());

        VideoProcessor processor = prepared(true);
        String path = processor.getConfig().getPath();
        // A missing music file throws, and both the path and the audio setting stay as they were.
        assertThrows(IOException.class, () -> processor.changeAudio(tmp.getRoot() + "/none.m4a"));
        assertEquals(path, processor.getConfig().getPath());
        assertEquals(VideoProcessor.ORIGINAL_AUDIO, processor.getConfig().getAudio());
        new File(path).delete();
        // getSavedFile gives null once the current output file no longer exists.
        assertNull(processor.getSavedFile());
    }
}
