/*
 * Wraps an Android LruCache that sizes entries by bitmap byte count, so the limit bounds memory
 * rather than the number of images. get and put filter out null keys and values before they reach
 * LruCache, which throws on them.
 */
package com.fendabex.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL, kept within a quarter of the heap; when full, the least recently used are
 * dropped first.
 */
public class MemoryCache {

    private LruCache<String, Bitmap> cache;

    public MemoryCache() {
        // The limit is in bytes, capped to an int for LruCache.
        long limit = Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
        // For example, a 256 MB maximum heap gives a limit of 67108864 bytes.
        cache = new LruCache<String, Bitmap>((int) limit) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                // For example, a 100 by 100 ARGB_8888 bitmap counts as 40000 bytes.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * The cached bitmap, or null when there is none (or url is null).
     */
    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        return cache.get(url);
    }

    /**
     * A null url or bitmap (a failed download) is not stored.
     */
    public void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        cache.put(url, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
