package com.lordavia.magicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Clips made at test time with ffmpeg, and what ffprobe and ffmpeg read back from results. */
public final class Media {
    private Media() {
    }

    /**
     * A 64x48 clip whose picture brightens with time from 16 to 76 (so frame order can be read
     * back), with a tone when withAudio.
     */
    public static File clip(File file, double seconds, boolean withAudio) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=black:s=64x48:r=30:d=" + seconds + ",geq=lum='16+T*60/" + seconds + "':cb=128:cr=128"));
        if (withAudio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=f=440:d=" + seconds));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath()));
        run(cmd.toArray(new String[0]));
        return file;
    }

    /** Silence of the given length, as a music file. */
    public static File silence(File file, double seconds) throws IOException {
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", String.valueOf(seconds), file.getPath());
        return file;
    }

    /** The loudest sample of a file's sound, 0 for silence. */
    public static int peak(String path) throws IOException {
        byte[] raw = runBytes("ffmpeg", "-v", "error", "-i", path, "-vn", "-ac", "1", "-f", "s8", "-");
        int peak = 0;
        for (byte b : raw) {
            peak = Math.max(peak, Math.abs(b));
        }
        return peak;
    }

    /** Hands the player's prepared call to a VideoView, with the length of the file it shows. */
    public static MediaPlayer prepared(VideoView view) throws IOException {
        String path = shadowOf(view).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) (duration(path) * 1000), 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    public static double duration(String path) throws IOException {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** The stream types, as in [video, audio]. */
    public static List<String> streams(String path) throws IOException {
        return Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).trim().split("\\s+"));
    }

    /** Each frame's mean brightness, 0 to 255, or that of a crop (w:h:x:y) of it. */
    public static int[] brightness(String path, String crop) throws IOException {
        return gray(path, "-vf", (crop == null ? "" : "crop=" + crop + ",") + "scale=1:1,format=gray");
    }

    /** The brightness of each pixel of a clip's first frame, row by row. */
    public static int[] firstFrame(String path) throws IOException {
        return gray(path, "-frames:v", "1", "-vf", "format=gray");
    }

    /** The mean brightness of a clip's first and last frames, to tell forward from reversed. */
    public static int[] ends(String path) throws IOException {
        int[] all = brightness(path, null);
        return new int[]{all[0], all[all.length - 1]};
    }

    public static void assertDuration(double expected, String path) throws IOException {
        assertEquals(expected, duration(path), 0.15);
    }

    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Makes starting an activity fail unless an app takes it, and installs only a web browser. */
    public static void onlyBrowserInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gray bytes, 0 to 255, that ffmpeg gives for the clip through the given options. */
    private static int[] gray(String path, String... options) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-i", path));
        cmd.addAll(Arrays.asList(options));
        cmd.addAll(Arrays.asList("-f", "rawvideo", "-"));
        byte[] raw = runBytes(cmd.toArray(new String[0]));
        int[] values = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            values[i] = raw[i] & 0xff;
        }
        return values;
    }

    private static String run(String... cmd) throws IOException {
        return new String(runBytes(cmd), "UTF-8");
    }

    private static byte[] runBytes(String... cmd) throws IOException {
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", cmd) + " failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }
}
