/*
 * Decodes an image stream into a Bitmap off the main thread, then on the main thread scales it to
 * the widget's target size, wraps it as a drawable and asks the widget to apply it. The task
 * writes the widget's bitmap and imageDrawable fields directly before it calls applyLoadedImage,
 * so that method sees the new values.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import app.automation.BitmapProcessor;
import com.solvavo.api.util.BitmapDrawableWrapper;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;

final class BitmapLoadTask extends AsyncTask<InputStream, Void, Bitmap> {
	private WidgetBridge widget;

	BitmapLoadTask(WidgetBridge widget) {
		this.widget = widget;
	}

	@Override
	protected final Bitmap doInBackground(InputStream... streams) {
		return decodeStream(streams);
	}

	/**
	 * Only the first stream is read and any extra arguments are ignored. The stream is closed here
	 * after decoding, so the caller must not reuse it, and a close failure is only logged in debug
	 * builds.
	 */
	private static Bitmap decodeStream(InputStream... streams) {
		Bitmap bitmap = null;
		if (streams[0] == null) {
			return bitmap;
		}

		InputStream stream = streams[0];
		if (stream != null) {
			// BitmapFactory returns null for data it cannot decode, and onPostExecute then does
			// nothing.
			bitmap = BitmapFactory.decodeStream(stream);

			try {
				stream.close();
			} catch (IOException e) {
				if (KonyMain.DEBUG) {
					Log.d("KonyImage", String.valueOf(e.getMessage()));
				}
			}
		}

		return bitmap;
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		// A failed decode leaves the widget's previous bitmap and drawable untouched and skips
		// applyLoadedImage.
		if (bitmap != null) {
			widget.bitmap = BitmapProcessor.process(bitmap, widget.targetWidth, widget.targetHeight);
			// If scaling yields null, the drawable is cleared as well, so it never wraps an older
			// bitmap.
			if (widget.bitmap != null) {
				widget.imageDrawable = new BitmapDrawableWrapper(widget.bitmap);
			} else {
				widget.imageDrawable = null;
			}

			widget.applyLoadedImage();
		}
	}
}
