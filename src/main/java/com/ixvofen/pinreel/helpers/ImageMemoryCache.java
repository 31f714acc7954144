/*
 * Process-wide singleton around an LruCache of bitmaps keyed by string, sized in kilobytes so each
 * entry weighs its pixel bytes.
 */
package com.ixvofen.pinreel.helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache (an eighth of the app's memory), used for timeline thumbnails.
 */
public class ImageMemoryCache {
    private static ImageMemoryCache instance;
    private final LruCache<String, Bitmap> cache;

    private ImageMemoryCache() {
        // e.g. a 256 MB heap limit gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxKb; a 100x100 ARGB_8888 bitmap of 40000 bytes
                // counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so threads that race on first use share one instance.
     */
    public static synchronized ImageMemoryCache getInstance() {
        if (instance == null) {
            instance = new ImageMemoryCache();
        }
        return instance;
    }

    public Bitmap getImageFromWarehouse(String key) {
        return cache.get(key);
    }

    /**
     * A null bitmap is not stored.
     */
    public void addImageToWarehouse(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clearCache() {
        cache.evictAll();
    }
}
