package com.solvavo.js.api;

import android.content.Context;
import android.os.Environment;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.StoragePaths;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

/**
 * voltmx.io.FileSystem: the app's directories (getDataDirectoryPath, getApplicationDirectoryPath,
 * getCacheDirectoryPath, getDatabaseDirectoryPath, getExternalStorageDirectoryPath),
 * isExternalStorageAvailable() and getFile(path), which answers a voltmx.io.File.
 */
public final class FileSystemLib extends JSLibrary {

    private static final String[] METHODS = {"getFile", "getDataDirectoryPath", "getApplicationDirectoryPath",
            "getCacheDirectoryPath", "getDatabaseDirectoryPath", "getExternalStorageDirectoryPath",
            "isExternalStorageAvailable"};

    @Override
    public final String getNameSpace() {
        return "voltmx.io.FileSystem";
    }

    @Override
    public final String[] getMethods() {
        return METHODS;
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // Fetched once for every case, though getFile does not use it.
        Context context = KonyMain.getAppContext();
        switch (name) {
            case "getFile":
                if (args.length < 1 || !(args[0] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.FileSystem.getFile");
                }
                // Built through the VM so the script gets a voltmx.io.File object; the path is not
                // checked here.
                return new Object[]{KonyJSVM.createJSObject("voltmx.io.File", new Object[]{args[0]})};
            case "getDataDirectoryPath":
                return new Object[]{context.getFilesDir().getAbsolutePath()};
            case "getApplicationDirectoryPath":
                // The app's private data root, which holds its files and cache folders.
                return new Object[]{context.getApplicationInfo().dataDir};
            case "getCacheDirectoryPath":
                return new Object[]{context.getCacheDir().getAbsolutePath()};
            case "getDatabaseDirectoryPath":
                // The database name only serves to reach its folder; the parent is the databases
                // directory and no database is opened.
                return new Object[]{context.getDatabasePath("voltmx").getParent()};
            case "getExternalStorageDirectoryPath":
                return new Object[]{StoragePaths.getExternalRootPath()};
            case "isExternalStorageAvailable":
                // Only MEDIA_MOUNTED counts, so a read-only mount answers false.
                return new Object[]{Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())};
            default:
                throw new LuaError(100, "Error", "voltmx.io.FileSystem." + name + " is not supported");
        }
    }
}
