package app.bridge;

import com.solvavo.android.BundleManager;

import java.io.File;

/** The directories of the app's downloaded bundle (app type 3). */
public final class StorageDirs {
    private static final StorageDirs instance = new StorageDirs();

    private StorageDirs() {
    }

    public static StorageDirs getInstance() {
        return instance;
    }

    /** Where the bundle's images are unpacked: "images" under the bundle path. */
    public String getImagesPath() {
        return BundleManager.getInstance().getBundlePath() + File.separator + "images";
    }
}
