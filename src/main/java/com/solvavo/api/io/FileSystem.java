package com.solvavo.api.io;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.File;

/**
 * File-system entry points for native callers: a file object for a path, and the app's
 * external files directories (where automation scripts, reports and screenshots live).
 */
public final class FileSystem {

    private FileSystem() {
    }

    public static StorageFile getFile(String path) {
        // The file object is built from the path alone; it is not checked here.
        return new StorageFile(path, 0L);
    }

    /** Absolute path of the app's primary external files directory, or null when it is not available. */
    public static String getExternalFilesDirPath() {
        // getExternalFilesDir returns null when shared storage is not mounted.
        File dir = KonyMain.getAppContext().getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /** Absolute paths of all the app's external files directories that are available, as a list table. */
    public static LuaTable getExternalFilesDirPaths() {
        LuaTable paths = new LuaTable();
        // Entries are null for volumes that are not available. Skipping them means list positions
        // need not match volume positions.
        File[] dirs = KonyMain.getAppContext().getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
