/*
 * Handles a tap on a gallery cell. It records the position on the gallery and reports it to the
 * state listener under SELECTED_INDEX as a Double. It then moves focus to the gallery and repaints
 * every created cell's background with the tapped one highlighted. Finally it forwards the tapped
 * view to the gallery's plain click listener.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGalleryClickListener implements AdapterView.OnItemClickListener {

	private ImageGalleryView gallery;

	ImageGalleryClickListener(final ImageGalleryView gallery) {
		this.gallery = gallery;
	}

	public final void onItemClick(final AdapterView adapterView,
			final View view, final int selectedPosition, final long n) {
		this.gallery.selectedPosition = selectedPosition;
		if (this.gallery.stateListener != null) {
			this.gallery.stateListener
					.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(
							new Integer(this.gallery.selectedPosition)));
		}

		this.gallery.requestFocusFromTouch();
		this.gallery.resetBackgrounds(0);
		if (this.gallery.clickListener != null) {
			this.gallery.clickListener.onClick(view);
		}
	}
}
