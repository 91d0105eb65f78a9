package runtime;

import android.os.Build;
import android.os.Environment;

/**
 * How the app may write to shared storage.
 */
public final class StorageConfig {

    private StorageConfig() {
    }

    /**
     * True when Android's scoped storage is in force for this app (API 29 and up, without legacy
     * external storage): shared media is then written through MediaStore, not by file path.
     */
    public static boolean isScopedStorageEnabled() {
        // isExternalStorageLegacy exists only from API 29, so the SDK check must come first to
        // skip it on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
