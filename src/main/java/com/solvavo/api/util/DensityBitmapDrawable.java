/*
 * Wraps a bitmap so that its intrinsic size is scaled from the 160-dpi baseline to the device's
 * default density. That density is computed once, in a static initializer, from DisplayMetrics
 * defaults. The constructor records the bitmap's pixel size, and the intrinsic getters scale that
 * size, except below SDK level DONUT, where the base behavior is kept. A nested constant state
 * lets the drawable be rebuilt from the same bitmap and report the same changing configurations.
 */
package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

public final class DensityBitmapDrawable extends BitmapDrawable {
    private static int densityDpi;

    private DensityBitmapState constantState;

    static {
        final DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        // Rounds the density factor to whole dpi; for example, a density of 1.5 gives (int)(240.0
        // + 0.5) = 240.
        densityDpi = (int) ((dm.density * 160.0f) + 0.5f);
    }

    public DensityBitmapDrawable(final Bitmap bitmap) {
        super(bitmap);
        constantState = new DensityBitmapState(bitmap);
        // The -1 field initializers run before this body, so these assignments take effect; the
        // sizes are captured once, here.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    private int bitmapWidth = -1;
    private int bitmapHeight = -1;

    @Override
    public int getIntrinsicWidth() {
        if (getBitmap() == null) {
            return -1;
        }
        else if (KonyMain.mSDKVersion < Build.VERSION_CODES.DONUT) {
            return super.getIntrinsicWidth();
        }
        else {
            return scaleForDensity(bitmapWidth, 160, densityDpi);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (getBitmap() == null) {
            return -1;
        }
        else if (KonyMain.mSDKVersion < Build.VERSION_CODES.DONUT) {
            return super.getIntrinsicHeight();
        }
        else {
            return scaleForDensity(bitmapHeight, 160, densityDpi);
        }
    }

    public final ConstantState getDensityState() {
        // Copies the current changing configurations into the shared state before handing it out,
        // so drawables built from it report the same value.
        constantState.changingConfigs = super.getChangingConfigurations();
        return (ConstantState)constantState;
    }

    final static class DensityBitmapState extends ConstantState {
        int changingConfigs;
        private Bitmap bitmap;

        DensityBitmapState(Bitmap bitmap) {
           this.bitmap = bitmap;
        }

        @Override
        public Drawable newDrawable() {
            // Each call builds a new drawable around the same bitmap object, which re-reads its
            // size.
            return new DensityBitmapDrawable(bitmap);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs;
        }
    }

    private static int scaleForDensity(int size, int oldDensity, int newDensity) {
        // integer arithmetic with rounding
        if (DisplayMetrics.DENSITY_DEFAULT == newDensity) {
            return size;
        }
        // Adding 80, half of 160, rounds to the nearest value: size 100 at 240 dpi gives (24000 +
        // 80) / 160 = 150. At exactly 160 dpi the size is returned unchanged.
        int scaledSize = (size * newDensity + 80) / DisplayMetrics.DENSITY_DEFAULT;
        return scaledSize;
    }

}
