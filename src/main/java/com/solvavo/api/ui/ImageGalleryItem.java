/*
 * Holds one gallery image's url and its lazily created cell view.
 */
package com.solvavo.api.ui;

final class ImageGalleryItem {

	String url;

	LabeledImageView imageView;

	ImageGalleryItem(final ImageGalleryView gallery, final String url) {
		this.url = url;
	}
}
