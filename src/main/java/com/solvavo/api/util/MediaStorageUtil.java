package com.solvavo.api.util;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import runtime.StorageConfig;

/**
 * Names and places for recorded video. Storage mode 1 publishes to the gallery (Movies); other
 * modes keep the file in the app's own "video" folder.
 */
public final class MediaStorageUtil {
    /** The CamcorderProfile quality used until the script sets one. */
    public static final int DEFAULT_VIDEO_QUALITY = CamcorderProfile.QUALITY_HIGH;

    private MediaStorageUtil() {
    }

    /**
     * A new file for a recording in the given MediaRecorder output format. Without scoped storage a
     * gallery recording is written straight into the shared Movies folder, which the gallery then
     * indexes by path; any other recording goes to the app's folder (copied to the gallery later
     * under scoped storage).
     */
    public static File createVideoFile(int fileFormat, int storageMode) {
        File dir;
        if (storageMode == 1 && !StorageConfig.isScopedStorageEnabled()) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            Context context = KonyMain.getAppContext();
            File base = context.getExternalFilesDir(null);
            dir = new File(base != null ? base : context.getFilesDir(), "video");
        }
        dir.mkdirs();
        return new File(dir, getDisplayFileName(fileFormat));
    }

    /** VID_date_time with the format's extension: .3gp for THREE_GPP, .mp4 otherwise. */
    public static String getDisplayFileName(int fileFormat) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return "VID_" + stamp + (fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4");
    }

    /** The gallery folder, relative to shared storage, of a storage mode; null for the app's own folder. */
    public static String getRelativePath(int storageMode) {
        return storageMode == 1 ? Environment.DIRECTORY_MOVIES : null;
    }
}
