/*
 * Static helpers over the media store and EXIF data, all reached through the application context's
 * content resolver. correctOrientation reads the orientation tag from encoded bytes or a Uri and
 * returns a transformed copy of the decoded bitmap. findImageUri queries the images table by
 * display name and album bucket, then filters the rows in Java for an exact name match.
 * saveToGallery either reuses that match or inserts a new entry, then writes the compressed bitmap
 * through the entry's output stream.
 */
package app.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers of the image object and the map pins: orientation from the original encoded data, and
 * the media gallery (Pictures/&lt;album&gt;/&lt;name&gt;).
 */
public final class ImageHelper {
	/**
	 * There are no instances; every member is static.
	 */
	private ImageHelper() {
	}

	/**
	 * Applies the EXIF orientation of the original data (encoded bytes or a content/file Uri) to a bitmap
	 * decoded from it, since decoding ignores that tag. Without orientation data the bitmap is returned as is.
	 */
	public static Bitmap correctOrientation(Object source, Bitmap bitmap) {
		// A null argument returns the bitmap as given, so a null bitmap comes back null.
		if (bitmap == null || source == null) {
			return bitmap;
		}
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		InputStream in = null;
		try {
			// Any other source type leaves in null, so orientation stays UNDEFINED and the switch
			// returns the bitmap unchanged.
			if (source instanceof byte[]) {
				in = new ByteArrayInputStream((byte[]) source);
			} else if (source instanceof Uri) {
				in = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) source);
			}
			if (in != null) {
				// A missing tag reads as NORMAL, which also falls to the switch's default.
				orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}
		} catch (IOException | RuntimeException e) {
			// An unreadable stream or bad EXIF data returns the original bitmap, and the finally
			// block still closes the stream.
			return bitmap;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The post calls compose in order. TRANSPOSE rotates by 90 and then mirrors across the
		// vertical axis, and TRANSVERSE does the same after a 270 rotation.
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
			case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
			case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.postScale(-1, 1); break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.postScale(1, -1); break;
			case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.postScale(-1, 1); break;
			case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.postScale(-1, 1); break;
			default: return bitmap;
		}
		// A new bitmap is returned and the source is left untouched, so the caller holds both. For
		// the 90 and 270 cases, createBitmap sizes the result to the transformed bounds, so width
		// and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The gallery image named imageName in album albumName (a Pictures sub-folder), or null. */
	public static Uri findImageUri(String albumName, String imageName) {
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		// LIKE with imageName + "%" only narrows the rows. The loop below decides the match, so a
		// % or _ in imageName cannot widen the result.
		String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? AND " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		String[] args = { imageName + "%", albumName };
		Cursor cursor = resolver.query(images, columns, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				// Example: imageName "photo" matches "photo" and "photo.jpg". It rejects
				// "photos.jpg", which lacks the dot, and "photo.old.jpg", which has a second dot.
				if (name != null && (name.equals(imageName) || (name.startsWith(imageName + ".") && name.indexOf('.', imageName.length() + 1) < 0))) {
					return Uri.withAppendedPath(images, String.valueOf(cursor.getLong(0)));
				}
			}
			return null;
		} finally {
			// The cursor is closed in every case, including the return from inside the loop.
			cursor.close();
		}
	}

	/**
	 * Writes the bitmap as Pictures/albumName/imageName.extension ("png" or "jpg", default png) and returns
	 * the image's content Uri as text, or null when the gallery refused it. An existing image of that name
	 * is replaced when overwrite is set; otherwise a second one is added.
	 */
	public static String saveToGallery(Bitmap bitmap, String albumName, String imageName, Boolean overwrite, String extension) throws IOException {
		// Only the exact string "jpg" gives JPEG. "jpeg", "JPG" or null all give png.
		String ext = "jpg".equals(extension) ? "jpg" : "png";
		ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
		// When overwrite is null or false, no lookup is made, so a new entry is always inserted.
		Uri target = Boolean.TRUE.equals(overwrite) ? findImageUri(albumName, imageName) : null;
		if (target == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName + "." + ext);
			values.put(MediaStore.Images.Media.MIME_TYPE, "jpg".equals(ext) ? "image/jpeg" : "image/png");
			// From API 29 the relative path places the file. Before that, the code builds the path
			// itself, picks a free name and stores it in the DATA column.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + albumName);
			} else {
				File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
				// The return value of mkdirs is not needed; an existing folder is fine.
				dir.mkdirs();
				// A file of that name stays: a second image gets " (n)" added, as the gallery does from API 29.
				File file = new File(dir, imageName + "." + ext);
				// Example: if "photo.png" and "photo (1).png" both exist, the file becomes "photo
				// (2).png".
				for (int n = 1; file.exists(); n++) {
					file = new File(dir, imageName + " (" + n + ")." + ext);
				}
				values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			}
			target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (target == null) {
				return null;
			}
		}
		// Mode "wt" truncates, so replacing a larger existing image leaves none of its old bytes
		// behind.
		OutputStream out = resolver.openOutputStream(target, "wt");
		if (out == null) {
			throw new FileNotFoundException("Cannot write " + target);
		}
		try {
			// Quality 100 is used for JPEG; the PNG format ignores the quality value.
			bitmap.compress("jpg".equals(ext) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
		return target.toString();
	}
}
