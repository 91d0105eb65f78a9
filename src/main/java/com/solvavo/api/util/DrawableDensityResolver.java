/*
 * Chooses one density-specific drawable subfolder when constructed, based on the app context's
 * screen density, and then uses it to look up image files. resolveDensityFile tries that subfolder
 * first and falls back to the plain path, so the density lookup is fixed for the lifetime of each
 * instance.
 */
package com.solvavo.api.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

import java.io.File;

/**
 *  This class is responsible to  resolve the image  based on the density of the device by substituting the path with the drawable folder corresponding to that density
 */

public final class DrawableDensityResolver {
    /**
     * Stays empty when there is no app context or the density is unlisted; resolveDensityFile then
     * skips the subfolder lookup entirely.
     */
    private String drawableFolder = "";

    public DrawableDensityResolver() {
        if (KonyMain.getAppContext() != null) {
            final DisplayMetrics displayMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
            // Intermediate dpi values are folded into a standard bucket, for example 420 or 450
            // map to xxhdpi and 260 maps to xhdpi.
            switch (displayMetrics.densityDpi) {
                case 140:
                case DisplayMetrics.DENSITY_LOW:
                    drawableFolder = "/drawable-ldpi";
                    break;
                case 180:
                case DisplayMetrics.DENSITY_MEDIUM:
                    drawableFolder = "/drawable-mdpi";
                    break;
                case 200:
                case 220:
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    drawableFolder = "/drawable-hdpi";
                    break;
                case 260:
                case 280:
                case 300:
                case DisplayMetrics.DENSITY_XHIGH:
                    drawableFolder = "/drawable-xhdpi";
                    break;
                case 340:
                case 360:
                case 400:
                case 420:
                case 440:
                case 450:
                case DisplayMetrics.DENSITY_XXHIGH:
                    drawableFolder = "/drawable-xxhdpi";
                    break;
                case 560:
                case 600:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    drawableFolder = "/drawable-xxxhdpi";
                    break;
                // Any density not listed leaves drawableFolder empty rather than guessing a
                // bucket.
                default:
                    break;
            }
        }

    }

    public final File resolveDensityFile(String path, String fileName) {
        if (!TextUtils.isEmpty(drawableFolder)) {
            // For example, path "/img" and "a.png" on a 480-dpi device gives
            // "/img/drawable-xxhdpi/a.png".
            final File file = new File(path + drawableFolder + "/" + fileName);
            if (file.exists()) {
                return file;
            }
        }
        // Returned even if it does not exist, so callers must check existence themselves.
        return  new File(path, fileName);
    }


}
