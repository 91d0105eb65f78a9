package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Per-channel filters of the image filters.
 */
final class ChannelFilters {
    private ChannelFilters() {
    }

    /** Clamps each channel (R, G, B, A as 0..1) between its entry of min and max. */
    static Bitmap clamp(Bitmap input, float[] min, float[] max) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // min and max are indexed R=0, G=1, B=2, A=3, unlike argb's argument order. Both need
            // at least four entries.
            pixels[i] = Color.argb(clamp(Color.alpha(p), min[3], max[3]), clamp(Color.red(p), min[0], max[0]),
                    clamp(Color.green(p), min[1], max[1]), clamp(Color.blue(p), min[2], max[2]));
        }
        return FilterKernels.toBitmap(pixels, width, height);
    }

    private static int clamp(int channel, float min, float max) {
        // A channel of 200 reads as about 0.784. With a max of 0.5 it becomes 0.5, handed on as
        // 127.5.
        float value = Math.min(max, Math.max(min, channel / 255f));
        return FilterKernels.clamp(value * 255f);
    }
}
