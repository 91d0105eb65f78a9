package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The downloaded images of the image views, by URL, in memory (8 MB). A restart clears the
 * images (clear) and drops the cache itself (reset); the next image made makes a new one.
 */
public final class ImageCache {
    private static LruCache<String, Bitmap> bitmaps;

    private ImageCache() {
    }

    private static synchronized LruCache<String, Bitmap> bitmaps() {
        if (bitmaps == null) {
            // The limit counts bitmap bytes through sizeOf. A 1000×1000 bitmap with 4 bytes per
            // pixel is 4,000,000 bytes, so two fit in 8,388,608.
            bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return bitmaps;
    }

    static Bitmap get(String url) {
        // get and put reach the cache through the synchronized bitmaps(), which makes a new cache
        // once reset has dropped the old one.
        return bitmaps().get(url);
    }

    static void put(String url, Bitmap bitmap) {
        bitmaps().put(url, bitmap);
    }

    public static synchronized void clear() {
        if (bitmaps != null) {
            bitmaps.evictAll();
        }
    }

    public static synchronized void reset() {
        // Drops the cache without evicting its entries; the next get or put makes a fresh one.
        bitmaps = null;
    }
}
