package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;

/** File locations of the app. */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * The folder of the app's user files, relative to the app's files directory: the app id
     * (AppID of the app properties) when the app has one, else "/" (the files directory itself).
     */
    public static String getUserStoragePath() {
        String appId = KonyApplication.getAppProps() != null ? KonyApplication.getAppProps().getProperty("AppID") : null;
        return appId == null || appId.trim().isEmpty() ? "/" : appId.trim();
    }
}
