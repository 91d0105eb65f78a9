package com.solvavo.api.io;

import android.os.Environment;

/**
 * Storage locations the file API checks paths against.
 */
public final class StoragePaths {
	private StoragePaths() {
	}

	/** Absolute path of the shared external storage root (paths under it need the storage permission). */
	public static String getExternalRootPath() {
		// This is the shared storage root, not the app's own directory from FileSystem.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
