/*
 * Pairs one grid image's url with its lazily created cell view.
 */
package com.solvavo.api.ui;

final class ImageGridItem {

    String url;

    LabeledImageView imageView;

    ImageGridItem(final ImageGridView imageGridView, final String url) {
        this.url = url;
    }
}
