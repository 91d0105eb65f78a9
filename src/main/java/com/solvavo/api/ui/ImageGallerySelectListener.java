/*
 * Handles selection moves the same way as a tap: it stores the position, reports SELECTED_INDEX as
 * a Double, takes focus and refreshes backgrounds. Unlike the tap handler, it does not call the
 * click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGallerySelectListener implements AdapterView.OnItemSelectedListener {

	private ImageGalleryView gallery;

	ImageGallerySelectListener(final ImageGalleryView gallery) {
		this.gallery = gallery;
	}

	public final void onItemSelected(final AdapterView adapterView,
			final View view, final int selectedPosition, final long n) {
		this.gallery.selectedPosition = selectedPosition;
		if (this.gallery.stateListener != null) {
			this.gallery.stateListener
					.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(
							new Integer(this.gallery.selectedPosition)));
		}
		this.gallery.requestFocusFromTouch();
		this.gallery.resetBackgrounds(0);
	}

	/**
	 * Clearing the selection leaves selectedPosition and the backgrounds as they were.
	 */
	public final void onNothingSelected(final AdapterView adapterView) {
	}
}
