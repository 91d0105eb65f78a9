package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Pixel kernels of the image filters: convolutions (sharpen, edges, emboss), a colour matrix and blend modes.
 * Each returns a new ARGB_8888 bitmap.
 */
final class FilterKernels {
    /**
     * Static helpers only; never instantiated.
     */
    private FilterKernels() {
    }

    /** (2r+1)^2 kernel: -1 around, the cell count in the centre (weights sum to 1). */
    static Bitmap sharpen(Bitmap input, int radius) {
        // The kernel side is always odd, so index length / 2 is the centre cell. For example, r =
        // 1 gives 3x3, 9 cells, centre index 4.
        int size = 2 * radius + 1;
        float[] kernel = new float[size * size];
        java.util.Arrays.fill(kernel, -1f);
        // With r = 1 the centre is 9 and the eight others are -1, summing to 1, so flat areas keep
        // their colour. r = 0 gives the single weight 1, an identity pass.
        kernel[kernel.length / 2] = size * size;
        return convolve(input, kernel, size);
    }

    /** Laplacian: -1 around, the cell count minus one in the centre (weights sum to 0). */
    static Bitmap detectEdges(Bitmap input, int radius) {
        int size = 2 * radius + 1;
        float[] kernel = new float[size * size];
        java.util.Arrays.fill(kernel, -1f);
        // With r = 1 the centre is 8, so a flat area sums to 0 and comes out black. r = 0 gives
        // the single weight 0, which blacks out every colour channel.
        kernel[kernel.length / 2] = size * size - 1;
        return convolve(input, kernel, size);
    }

    /** Diagonal relief: weight (row + column - 2r), 1 in the centre. */
    static Bitmap emboss(Bitmap input, int radius) {
        int size = 2 * radius + 1;
        float[] kernel = new float[size * size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // With r = 1 the rows are -2 -1 0 / -1 0 1 / 0 1 2. These weights sum to 0 over
                // the kernel, and the centre is always 0 before being overwritten.
                kernel[row * size + col] = row + col - 2 * radius;
            }
        }
        // With the centre set to 1 the weights sum to 1, so flat areas keep their colour.
        kernel[kernel.length / 2] = 1f;
        return convolve(input, kernel, size);
    }

    /**
     * Each output channel = its row's weights times (R, G, B, A) plus its bias, channels 0..255, clamped.
     */
    static Bitmap applyColorMatrix(Bitmap input, float[] red, float[] green, float[] blue, float[] alpha, float[] bias) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float[] in = {Color.red(p), Color.green(p), Color.blue(p), Color.alpha(p)};
            // Color.argb takes alpha first, which is why bias[3] goes with the alpha row. Every
            // row needs 4 weights and bias needs 4 entries.
            pixels[i] = Color.argb(clamp(dot(alpha, in) + bias[3]), clamp(dot(red, in) + bias[0]),
                    clamp(dot(green, in) + bias[1]), clamp(dot(blue, in) + bias[2]));
        }
        return toBitmap(pixels, width, height);
    }

    /** Draws source over a copy of background with the blend mode; source is scaled to the background's size. */
    static Bitmap blend(Bitmap background, Bitmap source, PorterDuff.Mode mode) {
        // A mutable copy gives the Canvas a target, and background itself is never drawn on.
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        // Bilinear filtering smooths source when it is scaled.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        // A null source rect means the whole source, stretched to the output without keeping its
        // aspect ratio.
        canvas.drawBitmap(source, null, new android.graphics.Rect(0, 0, output.getWidth(), output.getHeight()), paint);
        return output;
    }

    private static float dot(float[] weights, float[] in) {
        return weights[0] * in[0] + weights[1] * in[1] + weights[2] * in[2] + weights[3] * in[3];
    }

    static int clamp(float value) {
        // Rounds first, then limits to 0..255. For example, -3.4 gives 0, 127.5 gives 128 and 300
        // gives 255.
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride is width, so pixels must hold at least width * height values in row order.
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /** Convolution of the colour channels (alpha kept); edge pixels repeat past the border. */
    private static Bitmap convolve(Bitmap input, float[] kernel, int size) {
        int width = input.getWidth();
        int height = input.getHeight();
        // size is always 2r+1, so this recovers r.
        int radius = size / 2;
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int ky = 0; ky < size; ky++) {
                    // Neighbours outside the image take the nearest row or column, so the border
                    // is not darkened.
                    int sy = Math.min(Math.max(y + ky - radius, 0), height - 1);
                    for (int kx = 0; kx < size; kx++) {
                        int sx = Math.min(Math.max(x + kx - radius, 0), width - 1);
                        int p = pixels[sy * width + sx];
                        float w = kernel[ky * size + kx];
                        r += w * Color.red(p);
                        g += w * Color.green(p);
                        b += w * Color.blue(p);
                    }
                }
                // Results go to a separate array, so every pixel is computed from the unfiltered
                // input. Alpha comes from the centre pixel unchanged.
                out[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return toBitmap(out, width, height);
    }
}
