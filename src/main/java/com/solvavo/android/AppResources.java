package com.solvavo.android;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The properties of a bundle on the device (app type 3): its "application.properties".
 */
public final class AppResources {
    private AppResources() {
    }

    public static InputStream openPropertiesStream() throws IOException {
        // The caller closes the stream; a missing file throws FileNotFoundException.
        return new FileInputStream(BundleManager.getInstance().getBundlePath() + "/application.properties");
    }
}
