/*
 * Counts the users of a bitmap drawable and recycles its bitmap once no users or holds remain, the
 * drawable is marked recyclable, and the bitmap is still valid.
 */
package com.lordavia.magicvideomaker.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int refCount = 0;
    private boolean recyclable;
    private int holdCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setInUse(boolean inUse) {
        // The counter changes under this object's lock; recycleIfUnused then takes the same lock
        // separately.
        synchronized (this) {
            if (inUse) {
                refCount++;
            } else {
                refCount--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Example: two setInUse(true) calls and one setInUse(false) leave refCount 1, so nothing
        // is recycled; another false call drops it to 0.
        if (refCount <= 0 && holdCount <= 0 && recyclable && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bmp = getBitmap();
        // Guards against a null bitmap and against recycling one twice.
        return bmp != null && !bmp.isRecycled();
    }
}
