package com.solvavo.android;

import java.io.File;

/**
 * The app's directories on the device below its bundle path: the themes a downloaded bundle
 * (app type 3) brings are kept in "themes".
 */
public final class AppDirectories {
    private static final AppDirectories instance = new AppDirectories();

    private AppDirectories() {
    }

    public static AppDirectories getInstance() {
        return instance;
    }

    public String getThemeDirectory() {
        // The directory is only named here, not created; it sits directly below the bundle path.
        return new File(BundleManager.getInstance().getBundlePath(), "themes").getPath();
    }
}
