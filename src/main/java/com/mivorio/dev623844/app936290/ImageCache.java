/*
 * A process-wide LRU memory cache of decoded bitmaps, keyed by asset path. A hit is wrapped in a
 * new drawable; a miss starts the caller's ImageLoadTask, which decodes the asset and stores it
 * back with put.
 */
package com.mivorio.dev623844.app936290;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * The process's decoded photos, keyed by asset path. It keeps bitmaps and hands out a new drawable
 * each time, since one drawable shown by two views would take the bounds of whichever laid out last.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final Resources resources;
    // A quarter of the heap, counted in kilobytes.
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() / 4096)) {
        @Override
        protected int sizeOf(final String key, final Bitmap value) {
            // Counted in kilobytes to match the limit: an 80 by 80 ARGB_8888 thumbnail is 25600
            // bytes, so it counts as 25.
            return value.getByteCount() / 1024;
        }
    };

    private ImageCache(final Context context) {
        // Only the application's resources are kept, so the singleton holds no activity.
        this.resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so that two threads can't each build an instance; the first caller's context
     * only supplies the application.
     */
    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * The cached image for key; on a miss the task is started and null is returned, and the task
     * shows the image once it has loaded.
     */
    public BitmapDrawable getDrawable(final String key, final ImageLoadTask task) {
        final Bitmap cached = bitmaps.get(key);
        if (cached == null) {
            task.start();
            return null;
        }
        return new BitmapDrawable(resources, cached);
    }

    void put(final String key, final Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }
}
