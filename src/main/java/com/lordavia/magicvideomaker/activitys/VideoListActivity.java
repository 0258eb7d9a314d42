/*
 * Lists the .mp4 files of the app's external movies folder in a RecyclerView, newest first.
 * loadVideos runs once in onCreate and again on each local delete broadcast, so the list keeps up
 * with deletions made elsewhere while this screen lives. The receiver is registered only between
 * onCreate and onDestroy.
 */
package com.lordavia.magicvideomaker.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.magicvideomaker.adapter.VideoListAdapter;
import com.lordavia.magicvideomaker.utils.BroadcastHelper;
import com.lordavia.magicvideomaker.utils.VideoFiles;
import com.lordavia.pro.reversevideomakerhr.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频列表: the saved videos, newest first; reloaded when a video is deleted elsewhere.
 */
public class VideoListActivity extends BaseActivity {
    /**
     * Created in onCreate before the first loadVideos, which hands its file list to it.
     */
    private VideoListAdapter adapter;
    /**
     * Ignores the intent and rescans the whole folder, so a single reload picks up every deletion
     * so far.
     */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts are delivered on the main thread, so the adapter is updated from
            // there.
            loadVideos();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rvVideos);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoListAdapter(this);
        list.setAdapter(adapter);
        // Loaded before the receiver is registered; broadcasts sent before that point cause no
        // reload.
        loadVideos();
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver,
                new IntentFilter(BroadcastHelper.ACTION_DELETE_VIDEO));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a later broadcast cannot reload a finished
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    private void loadVideos() {
        // The suffix test is case-sensitive: clip.mp4 is listed, clip.MP4 is not.
        File[] files = VideoFiles.getAppExternalDir(this).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        });
        // A new list is built on each load and replaces the adapter's items as a whole.
        List<File> videos = new ArrayList<>(Arrays.asList(files));
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, which gives descending order: a file modified at 2000 ms
                // comes before one at 1000 ms. Long.compare avoids the overflow that subtracting
                // the two times could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter.setItems(videos);
    }
}
