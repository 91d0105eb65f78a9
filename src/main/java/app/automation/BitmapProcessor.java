package app.automation;

import android.graphics.Bitmap;

/**
 * Fits a decoded bitmap to the size an image view shows it at, so that a large image is not kept
 * in memory at full size.
 */
public final class BitmapProcessor {
    private BitmapProcessor() {
    }

    /**
     * The bitmap scaled down, keeping its aspect ratio, to the smallest size that still covers
     * width x height (so that any scale mode shows it sharp); the bitmap itself when it is not
     * larger or a side is not known yet (0 or less).
     */
    public static Bitmap process(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
