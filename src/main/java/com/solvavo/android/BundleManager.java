package com.solvavo.android;

/**
 * Where the app's bundle lives on the device: the app's files directory, which holds files the
 * app downloads or unpacks (a bundle of app type 3, local files).
 */
public final class BundleManager {
    private static final BundleManager instance = new BundleManager();

    private BundleManager() {
    }

    public static BundleManager getInstance() {
        return instance;
    }

    public String getBundlePath() {
        // This needs the app context set first (Application or KonyMain onCreate); before that the
        // call fails.
        return KonyMain.getAppContext().getFilesDir().getAbsolutePath();
    }
}
