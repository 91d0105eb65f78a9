package com.solvavo.api.filters;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilterKernelsTest {
    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void invertMatrixFlipsColourAndKeepsAlpha() {
        Bitmap out = FilterKernels.applyColorMatrix(filled(Color.argb(200, 10, 100, 255)),
                new float[] {-1, 0, 0, 0}, new float[] {0, -1, 0, 0}, new float[] {0, 0, -1, 0},
                new float[] {0, 0, 0, 1}, new float[] {255, 255, 255, 0});
        assertEquals(Color.argb(200, 245, 155, 0), out.getPixel(1, 1));
    }

    @Test
    public void kernelsOnAFlatImage() {
        int grey = Color.rgb(90, 90, 90);
        assertEquals(grey, FilterKernels.sharpen(filled(grey), 2).getPixel(0, 3));
        assertEquals(Color.BLACK, FilterKernels.detectEdges(filled(grey), 1).getPixel(2, 2));
        assertEquals(grey, FilterKernels.emboss(filled(grey), 1).getPixel(3, 0));
    }

    @Test
    public void clampLimitsEachChannel() {
        Bitmap out = ChannelFilters.clamp(filled(Color.argb(255, 0, 128, 255)), new float[] {0.2f, 0, 0, 0},
                new float[] {1, 1, 0.5f, 1});
        int pixel = out.getPixel(0, 0);
        assertEquals(51, Color.red(pixel));
        assertEquals(128, Color.green(pixel));
        assertEquals(128, Color.blue(pixel));
        assertEquals(255, Color.alpha(pixel));
    }
}
