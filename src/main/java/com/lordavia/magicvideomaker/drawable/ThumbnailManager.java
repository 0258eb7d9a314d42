/*
 * Loads video thumbnails into ImageViews through a single shared instance. A cache hit is shown at
 * once; on a miss, a pool thread creates a mini thumbnail, then the main thread caches it and
 * shows it only if the view still wants that path. Each drawable is marked in use while the cache
 * holds it and unmarked when it leaves, by eviction, replacement or release.
 */
package com.lordavia.magicvideomaker.drawable;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

/**
 * Video thumbnails for the saved-video list: made off the main thread, kept in a small cache
 * until release.
 */
public class ThumbnailManager {
    /**
     * Created lazily; getInstance is synchronized, so two threads cannot create two instances.
     */
    private static ThumbnailManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts each entry as 1 by default, so it holds up to 20 thumbnails, and the 21st
     * put evicts the least recently used one.
     */
    private final LruCache<String, RecyclingBitmapDrawable> cache = new LruCache<String, RecyclingBitmapDrawable>(20) {
        @Override
        protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
            // Called on eviction, on evictAll and when a put replaces an existing entry for the
            // same path, so every drawable that leaves the cache loses its in-use mark.
            oldValue.setInUse(false);
        }
    };
    private final Loader loader = new Loader();

    public static synchronized ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }

    public Loader getLoader() {
        return loader;
    }

    /** Drops every cached thumbnail. */
    public void release() {
        cache.evictAll();
    }

    public class Loader {
        /**
         * Shows the video's thumbnail in the view. The view is tagged with the path, so a row that
         * was reused for another video meanwhile is left alone.
         */
        public void load(final String path, final ImageView imageView) {
            imageView.setTag(path);
            RecyclingBitmapDrawable cached = cache.get(path);
            // On a miss this sets null, which clears a reused row's old picture until the new one
            // is ready.
            imageView.setImageDrawable(cached);
            if (cached != null) {
                return;
            }
            MagicVideoMakerApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    // A video that gives no frame leaves the view empty and caches nothing, so the
                    // next load of that path tries again.
                    if (bitmap == null) {
                        return;
                    }
                    final RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(imageView.getResources(), bitmap);
                    // The view may only be changed on the main thread, and putting to the cache
                    // there as well keeps all cache writes on one thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marked before the put, so entryRemoved's later setInUse(false) pairs
                            // with this call.
                            drawable.setInUse(true);
                            cache.put(path, drawable);
                            // The view's tag is the last path asked of it: if a row was rebound
                            // from a.mp4 to b.mp4 while a.mp4 loaded, a.mp4 is cached but not
                            // shown.
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    });
                }
            });
        }
    }
}
