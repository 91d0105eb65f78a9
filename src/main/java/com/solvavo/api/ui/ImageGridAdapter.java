/*
 * Supplies ImageGridView's cells, one LabeledImageView per ImageGridItem. Each view is built on
 * the first getView for its position and cached on the item, then returned unchanged afterwards.
 * Every cell uses the grid's fixed itemWidth by itemHeight and CENTER_INSIDE scaling. At creation
 * it copies the url, placeholder path, label, item padding and normal background from the grid.
 * The recycled view argument is never used.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ImageGridAdapter extends BaseAdapter {

    private ImageGridView gridView;

    private Context mContext;

    public ImageGridAdapter(final ImageGridView gridView, final Context mContext) {
        this.gridView = gridView;
        this.mContext = mContext;
    }

    @Override
    public final int getCount() {
        return this.gridView.items.size();
    }

    /**
     * Returns the position as the item, and below as its id, rather than the ImageGridItem.
     */
    public final Object getItem(final int n) {
        return n;
    }

    public final long getItemId(final int n) {
        return (long) n;
    }

    /**
     * Creates the item's image view on first use and reuses it afterwards.
     */
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        final ImageGridItem imageGridItem = (ImageGridItem) this.gridView.items.elementAt(n);
        if (imageGridItem.imageView == null) {
            imageGridItem.imageView = new LabeledImageView(this.mContext);
            // The placeholder is passed as a path for the image view to resolve, and the cell size
            // never depends on it.
            imageGridItem.imageView.setImageUrl(imageGridItem.url);
            if (this.gridView.placeholderPath != null) {
                imageGridItem.imageView.setPlaceholderPath(this.gridView.placeholderPath);
            }
            if (this.gridView.label != null) {
                imageGridItem.imageView.setLabel(this.gridView.label);
            }
            imageGridItem.imageView.setLayoutParams(new AbsListView.LayoutParams(ImageGridView.itemWidth, ImageGridView.itemHeight));
            imageGridItem.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // gridView.itemPadding holds the padding from applyLayout, or 0 before it runs.
            imageGridItem.imageView.setPadding(this.gridView.itemPadding, this.gridView.itemPadding, this.gridView.itemPadding, this.gridView.itemPadding);
            // Later selection changes swap this drawable through the grid's resetBackgrounds.
            imageGridItem.imageView.setBackgroundDrawable(this.gridView.normalDrawable);
        }
        return imageGridItem.imageView;
    }
}
