// Stand-in for the RenderScript Intrinsics Replacement Toolkit (not published on Maven; native code): blur written in plain Java.
package com.google.android.renderscript;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class Toolkit {
    public static final Toolkit INSTANCE = new Toolkit();

    private Toolkit() {
    }

    public Bitmap blur(Bitmap inputBitmap, int radius) {
        return blur(inputBitmap, radius, new Range2d(0, inputBitmap.getWidth(), 0, inputBitmap.getHeight()));
    }

    /**
     * Gaussian blur of the given radius (1..25) over the range; pixels outside the range are copied unchanged.
     */
    public Bitmap blur(Bitmap inputBitmap, int radius, Range2d range) {
        if (radius < 1 || radius > 25) {
            throw new IllegalArgumentException("The radius should be between 1 and 25. " + radius + " provided.");
        }
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        if (range.startX < 0 || range.endX > width || range.startY < 0 || range.endY > height
                || range.startX >= range.endX || range.startY >= range.endY) {
            throw new IllegalArgumentException("The restriction is outside the bitmap.");
        }
        float[] weights = gaussian(radius);
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] horizontal = pixels.clone();
        for (int y = range.startY; y < range.endY; y++) {
            for (int x = range.startX; x < range.endX; x++) {
                horizontal[y * width + x] = sample(pixels, width, height, x, y, 1, 0, weights, radius);
            }
        }
        int[] out = horizontal.clone();
        for (int y = range.startY; y < range.endY; y++) {
            for (int x = range.startX; x < range.endX; x++) {
                out[y * width + x] = sample(horizontal, width, height, x, y, 0, 1, weights, radius);
            }
        }
        // Any input config is accepted and the output is always ARGB_8888. The real Toolkit takes
        // only ARGB_8888 or ALPHA_8 and keeps the input's config.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(out, 0, width, 0, 0, width, height);
        return output;
    }

    private static float[] gaussian(int radius) {
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            weights[i + radius] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += weights[i + radius];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        return weights;
    }

    /** Weighted sum along (dx, dy) around (x, y); edge pixels repeat past the border. */
    private static int sample(int[] pixels, int width, int height, int x, int y, int dx, int dy, float[] weights,
            int radius) {
        float a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int sx = Math.min(Math.max(x + i * dx, 0), width - 1);
            int sy = Math.min(Math.max(y + i * dy, 0), height - 1);
            int pixel = pixels[sy * width + sx];
            float w = weights[i + radius];
            a += w * Color.alpha(pixel);
            r += w * Color.red(pixel);
            g += w * Color.green(pixel);
            b += w * Color.blue(pixel);
        }
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }
}
