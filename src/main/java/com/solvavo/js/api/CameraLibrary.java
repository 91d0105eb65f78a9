/*
 * Releases a captured media handle. execute logs its entry, unwraps the RawBytes argument, deletes
 * the file or media-store entry it points to, then clears the RawBytes. For file URIs the file is
 * deleted at its path for video, or from the app cache directory together with a matching
 * thumbnail otherwise. For content URIs the MediaStore row is deleted, and for video the file
 * named in its _data column is deleted first. Only content type 1003 is treated as a Uri.
 */
package com.solvavo.js.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CameraWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import java.io.File;

public final class CameraLibrary extends JSLibrary {
	private static String[] methodNames = {"releaseRawBytes"};

	@Override
	public final String getNameSpace() {
		return "voltmx.camera";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		KonyApplication.getKonyLoggerInstance().log(1, "JSCameraLib", new StringBuilder().append(" ENTER kony.camera. ").append(methodName).toString());
		Object[] rVal = null;

		switch(methodName.intern()) {
			case "releaseRawBytes": 
				Object[] tmpParams;
				// When called on a camera widget, the widget comes first, so the argument list is
				// rebuilt with the handle at index 0; for example, [widget, handle] becomes
				// [handle].
				if (params.length > 1 && (params[0] instanceof CameraWidget)) {
					tmpParams = new Object[1];
					tmpParams[0] = params[1];
					params = tmpParams;
				}
				tmpParams = params;
				// With no arguments or an explicit nil there is nothing to release, so execute
				// returns null without an exit log.
				if (tmpParams == null || tmpParams.length == 0 || tmpParams[0] == LuaNil.nil) {
				break;
			}
			/* kony.camera.releaseRawbytes
			 * param1: image handle
			 */
			RawBytes rawBytes;
			// Any non-nil first argument is cast to RawBytes without a check.
			rawBytes = (RawBytes) tmpParams[0];
			java.io.File cacheDir;
			int contentType;
			contentType = rawBytes.getContentType();
			// Other content types skip all deletion but still reach rawBytes.clear below.
			if (contentType == 1003) {
				Uri contentUri;
				contentUri = (Uri) rawBytes.getContent();
				if ("file".equals(contentUri.getScheme())) {
					// Video file URIs are deleted at their own path; other file URIs are looked up
					// by their last segment in the cache directory.
					if (contentUri.toString().contains("/video")) {
						java.io.File file;
						file = new File(contentUri.getPath());
						if (file.exists()) {
							file.delete();
						}
						KonyApplication.getKonyLoggerInstance().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via /video file type ");
					} else {
						cacheDir = KonyMain.getAppContext().getCacheDir();
						java.io.File file;
						file = new File(cacheDir, contentUri.getLastPathSegment());
						if (file.exists()) {
							// The thumbnail is removed only if the main file existed and deleting
							// it succeeded.
							if(file.delete())
							{
								int index;
								String baseThumbName;
								baseThumbName = contentUri.getLastPathSegment();
								index = baseThumbName.indexOf(".");
								String thumbFileName;
								// The thumbnail name inserts "Thumb" before the first dot:
								// "IMG_12.jpg" gives "IMG_12Thumb.jpg", and "a.b.jpg" gives
								// "aThumb.b.jpg".
								thumbFileName = baseThumbName.substring(0, index) + "Thumb" + baseThumbName.substring(index, baseThumbName.length());
								java.io.File thumbFile;
								thumbFile = new java.io.File(cacheDir, thumbFileName);
								if (thumbFile.exists()) {
									thumbFile.delete();
								}
							}
						}
						KonyApplication.getKonyLoggerInstance().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via file in cacheDir ");
					}
				} else if ("content".equals(contentUri.getScheme())) {
					long id;
					// parseId reads the numeric last segment, so .../media/42 yields 42, which is
					// reused to build the external-store Uri deleted below.
					id = ContentUris.parseId(contentUri);
					ContentResolver cr;
					cr = KonyMain.getAppContext().getContentResolver();
					String filePath;
					Uri uri;
					if (contentUri.toString().contains("/video")) {
						String[] selectionArgs;
						selectionArgs = new String[1];
						selectionArgs[0] = "_data";
						Cursor cursor;
						cursor = cr.query(contentUri, selectionArgs, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							// The _data column holds the file path; if the query returns no row,
							// the file step is skipped but the store row is still deleted.
							filePath = cursor.getString(cursor.getColumnIndex(selectionArgs[0]));
							cursor.close();
							if (filePath != null) {
								java.io.File file;
								file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
							}
						}

						uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new StringBuilder().append(id).toString());
					} else {
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new StringBuilder().append(id).toString());
					}
					// This runs for both video and image content URIs; URIs with any other scheme
					// skip deletion and the exit log.
					cr.delete(uri, null, null);
					KonyApplication.getKonyLoggerInstance().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes via content uri scheme ");
				}
			} else {
				KonyApplication.getKonyLoggerInstance().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes params should be URI type ");
			}
			// The handle is cleared whether or not any deletion happened.
			rawBytes.clear();
			break;
		}
		return rVal;
	}

}
