/*
 * Turns an image source into a Drawable and, for named resources, an input stream. A String is
 * taken as a resource name whose type is detected first, and only non-GIF names get a Drawable
 * through Skin, so a GIF has to be read through openStream. A Drawable is used as is, and a
 * KonyImage's bitmap is scaled to the widget's target size. Any other source leaves the drawable
 * null and the type 1.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import app.animation.KonyImage;
import app.automation.BitmapProcessor;
import com.solvavo.api.util.BitmapDrawableWrapper;
import com.solvavo.api.util.CommonUtil;

import com.solvavo.android.AssetStreams;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Wraps an image given as a resource name, a Drawable or a KonyImage. Type 1 is a still image
 * and type 2 is a GIF.
 */
final class ImageSource {
	private WidgetBridge widget;

	/**
	 * Null for GIF names, unrecognised sources, or when scaling a KonyImage returns null.
	 */
	private Drawable drawable;

	/**
	 * Set only for String sources; without it openStream returns null.
	 */
	private String resourceName;
	int imageType;

	ImageSource(WidgetBridge widget, Object source) {
		this.widget = widget;
		drawable = null;
		resourceName = null;
		imageType = 1;
		if (source instanceof String) {
			resourceName = (String) source;
			// Detecting the type also clears the widget's current bitmap as a side effect.
			imageType = detectImageType(source);
			if (2 == imageType) {
				drawable = null;
			} else {
				drawable = Skin.toDrawable(resourceName);
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable).setAntiAlias(true);
				}
			}
		} else if (source instanceof Drawable) {
			drawable = (Drawable) source;
		} else if (source instanceof KonyImage) {
			Bitmap bitmap =
					BitmapProcessor.process(((KonyImage) source).getBitmap(),
							widget.targetWidth, widget.targetHeight);
			if (bitmap != null) {
				drawable = new BitmapDrawableWrapper(bitmap);
			}
		}
	}

	public final Drawable getImageDrawable() {
		return drawable;
	}

	public final int getImageType() {
		return imageType;
	}

	public final InputStream openStream() {
		InputStream stream = null;

		if (resourceName != null) {
			// App type 3 opens the name as a packaged asset, other types look up a raw resource id
			// where 0 or less means not found. Any failure gives null, and the caller must close a
			// returned stream.
			if (KonyMain.getAppType() == 3) {
				try {
					stream = AssetStreams.openAsset(resourceName);
				} catch (IOException e) {
					stream = null;
				}
			} else {
				KonyMain.getActContext();
				int resourceId = KonyMain.getRawResourceId(resourceName);
				if (resourceId > 0) {
					stream = widget.getResources().openRawResource(resourceId);
				}
			}
		}

		return stream;
	}

	/**
	 * Detaches the drawable from whatever view it notified for redraws; the drawable itself stays
	 * referenced.
	 */
	public final void release() {
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	// Returns 2 for GIF images, 1 for everything else.
	private int detectImageType(Object source) {
		String extension = null;
		widget.setImageBitmap(null);
		int type = 1;
		if (source instanceof String) {
			String str = (String) source;
			// Because i must be above 0, a name such as ".gif" counts as having no extension. For
			// "anim.GIF" the extension is ".GIF", which lowercased contains "gif" and gives 2.
			int i = str.lastIndexOf(".");
			if (i > 0) {
				extension = str.substring(i);
			}
			if (!TextUtils.isEmpty(extension)) {
				if (extension.toLowerCase().contains("gif")) {
					type = 2;
				}
			} else {
				// For names with no extension, app type 3 or a missing activity keeps type 1.
				// Otherwise the resource's first bytes are sniffed, and a guessed type such as
				// "image/gif" gives 2. The finally block closes the stream on every path.
				KonyMain activity = KonyMain.getActContext();
				if (activity != null) {
					if (KonyMain.getAppType() == 3) {
						if (KonyMain.DEBUG) {
							Log.d("KonyImage",
									"Error :: resource Name should explicitly specify by extension. Example :: \" img.png\" if image type is of png");
						}
						type = 1;
					} else {
						InputStream input = null;
						try {
							input = activity.openResourceStream(str);
							if (input != null) {
								String readable =
										URLConnection.guessContentTypeFromStream(input);
								if (readable != null && readable.contains("gif")) {
									type = 2;
								} else {
									CommonUtil.closeQuietly(input);
									type = 1;
								}
							}
						} catch (IOException ioe) {
							CommonUtil.closeQuietly(input);
						} finally {
							CommonUtil.closeQuietly(input);
						}
					}
				}
			}
		}
		return type;
	}
}
