package com.lordavia.magicvideomaker.video;

import android.content.Context;

import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.utils.FileUtil;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.pro.reversevideomakerhr.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * 视频处理器: the editor's engine. Each step runs the ffmpeg program on files in the video cache
 * dir. prepare turns the source into one picture and one sound format, so that any two results
 * can be joined; every result is named by its command, so a step asked for again is reused.
 */
public class VideoProcessor {
    public static final String ORIGINAL_AUDIO = "ORIGINAL_AUDIO";
    private static final String[] ENCODE = {"-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
            "-c:a", "aac", "-ar", "44100", "-ac", "2"};

    /** What the editor shows: the current result and the settings that made it. */
    public static class Config implements Cloneable {
        private String path;
        private int reverseMode = 1;
        private double speed = 1.0;
        private String audio = ORIGINAL_AUDIO;
        /** The file that speed and audio changes work from. */
        private String stepInput;

        public String getPath() {
            return path;
        }

        public int getReverseMode() {
            return reverseMode;
        }

        public double getSpeed() {
            return speed;
        }

        /** ORIGINAL_AUDIO, a music file's path, or null for music with no file chosen yet. */
        public String getAudio() {
            return audio;
        }

        private Config copy() {
            try {
                return (Config) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private final String sourcePath;
    private String preparedPath;
    private int cutStart;
    private int cutEnd;
    private Config config = new Config();
    private final Deque<Config> undoPoints = new ArrayDeque<>();
    private final Set<File> madeFiles = new HashSet<>();

    public VideoProcessor(String path) {
        sourcePath = path;
    }

    public Config getConfig() {
        return config;
    }

    public void prepare() throws IOException {
        File source = new File(sourcePath);
        if (!source.canRead()) {
            throw new FileNotFoundException(sourcePath);
        }
        boolean hasAudio = !run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", sourcePath).trim().isEmpty();
        List<String> args = new ArrayList<>(Arrays.asList("-i", sourcePath));
        if (!hasAudio) {
            // A silent track, so that the sound can be reversed and joined like any other.
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-shortest"));
        }
        args.addAll(Arrays.asList("-map", "0:v:0", "-map", hasAudio ? "0:a:0" : "1:a",
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,setsar=1,fps=30"));
        preparedPath = make(args);
        config.path = preparedPath;
        config.stepInput = preparedPath;
    }

    /** The whole clip, in ms; the cut is all of it until applyCut. */
    public void setRange(int startMs, int endMs) {
        cutStart = startMs;
        cutEnd = endMs;
    }

    public void applyCut(int startMs, int endMs) {
        undoPoints.push(config.copy());
        setRange(startMs, endMs);
    }

    /**
     * The cut of the prepared source: 1 as it is, 2 reversed, 3 reversed then as it is, 4 as it is
     * then reversed.
     */
    public void reverse(int mode) throws IOException {
        String path;
        if (mode == 1) {
            path = cut(false);
        } else if (mode == 2) {
            path = cut(true);
        } else if (mode == 3) {
            path = join(cut(true), cut(false));
        } else if (mode == 4) {
            path = join(cut(false), cut(true));
        } else {
            throw new IllegalArgumentException("reverse mode " + mode);
        }
        config.path = path;
        config.reverseMode = mode;
    }

    /** An undo point; the steps that follow work from the result as it stands. */
    public void setStep(int step) {
        undoPoints.push(config.copy());
        config.stepInput = config.path;
    }

    public void changeSpeed(double speed) throws IOException, NoSuchAlgorithmException {
        StringBuilder tempo = new StringBuilder();
        double rest = speed;
        // One atempo filter takes 0.5 to 100, so slower speeds are a chain of them.
        for (; rest < 0.5; rest /= 0.5) {
            tempo.append("atempo=0.5,");
        }
        tempo.append("atempo=").append(rest);
        config.path = make(Arrays.asList("-i", config.stepInput, "-vf", "setpts=PTS/" + speed + ",fps=30",
                "-af", tempo.toString()));
        config.speed = speed;
    }

    /** ORIGINAL_AUDIO or null keep the step's input; a file's sound replaces the video's own. */
    public void changeAudio(String audio) throws IOException {
        String path = config.stepInput;
        if (audio != null && !ORIGINAL_AUDIO.equals(audio)) {
            // apad lengthens a short song and -shortest ends with the picture, so the length stays.
            path = make(Arrays.asList("-i", config.stepInput, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                    "-af", "apad", "-shortest"));
        }
        config.path = path;
        config.audio = audio;
    }

    public void undo() {
        if (!undoPoints.isEmpty()) {
            config = undoPoints.pop();
        }
    }

    /**
     * The current result in the app's video dir, named by the time, with the launcher icon in the
     * bottom right corner unless the settings turned the logo off. Null when that fails.
     */
    public File getSavedFile() {
        Context context = MagicVideoMakerApp.getAppContext();
        File out = new File(VideoFiles.getAppExternalDir(context),
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date()) + ".mp4");
        try {
            if (context.getSharedPreferences(PrefKeys.PRE_DEFAULT_PREF, Context.MODE_PRIVATE).getBoolean("KEY_IS_ADD_LOGO", true)) {
                ffmpeg(Arrays.asList("-i", config.path, "-i", logoFile(context).getPath(), "-filter_complex",
                        "[1:v][0:v]scale2ref=w=iw/5:h=ow/main_a[logo][video];[video][logo]overlay=W-w-W/40:H-h-H/40[v]",
                        "-map", "[v]", "-map", "0:a"), out);
            } else {
                FileUtil.copyFile(config.path, out.getPath());
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        }
    }

    /** Deletes the work files this processor made. */
    public void release() {
        for (File file : madeFiles) {
            file.delete();
        }
        madeFiles.clear();
    }

    private String cut(boolean reversed) throws IOException {
        List<String> args = new ArrayList<>(Arrays.asList("-ss", String.valueOf(cutStart / 1000.0),
                "-t", String.valueOf((cutEnd - cutStart) / 1000.0), "-i", preparedPath));
        if (reversed) {
            args.addAll(Arrays.asList("-vf", "reverse", "-af", "areverse"));
        }
        return make(args);
    }

    private String join(String first, String second) throws IOException {
        return make(Arrays.asList("-i", first, "-i", second, "-filter_complex",
                "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[v][a]", "-map", "[v]", "-map", "[a]"));
    }

    /** The work file for these ffmpeg arguments, made unless this processor made it before. */
    private String make(List<String> args) throws IOException {
        File out = new File(VideoFiles.getVideoCacheDir(MagicVideoMakerApp.getAppContext()),
                UUID.nameUUIDFromBytes(args.toString().getBytes(StandardCharsets.UTF_8)) + ".mp4");
        if (!madeFiles.contains(out)) {
            ffmpeg(args, out);
            madeFiles.add(out);
        }
        return out.getPath();
    }

    /** Encodes into out; a failed run leaves no file there. */
    private void ffmpeg(List<String> args, File out) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(args);
        command.addAll(Arrays.asList(ENCODE));
        command.addAll(Arrays.asList("-f", "mp4", out.getPath() + ".part"));
        File part = new File(out.getPath() + ".part");
        try {
            run(command.toArray(new String[0]));
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(out)) {
            throw new IOException("cannot write " + out);
        }
    }

    /** Runs a program and gives its output; a non-zero exit is an IOException with that output. */
    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            FileUtil.copy(in, output);
            if (process.waitFor() != 0) {
                throw new IOException(command[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new InterruptedIOException(command[0] + " interrupted");
        }
        return output.toString("UTF-8");
    }

    /** The launcher icon as a PNG file that ffmpeg can read. */
    private File logoFile(Context context) throws IOException {
        File logo = new File(VideoFiles.getVideoCacheDir(context), "logo.png");
        try (InputStream in = context.getResources().openRawResource(R.drawable.splash_ic_launcher_pro);
             OutputStream out = new FileOutputStream(logo)) {
            FileUtil.copy(in, out);
        }
        madeFiles.add(logo);
        return logo;
    }
}
