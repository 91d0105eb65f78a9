/*
 * Supplies the gallery's grid with one cell view per item, reading the item list and display
 * settings directly from the owning ImageGalleryView's package fields. Each item's
 * LabeledImageView is built on the first getView call for its position and stored on the item.
 * Later calls return that same view and ignore the recycled view argument. Settings changed after
 * a cell exists reach it only through the gallery's own update methods.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public final class ImageGalleryAdapter extends BaseAdapter {

	private ImageGalleryView gallery;
	private Context mContext;
  
	public ImageGalleryAdapter(final ImageGalleryView gallery,
			final Context mContext) {
		this.gallery = gallery;
		this.mContext = mContext;
	}

	@Override
	public final int getCount() {
		
		return this.gallery.items.size();
	}

	/**
	 * The position serves as the item object and, below, as its id, so callers get an Integer
	 * rather than the ImageGalleryItem.
	 */
	public final Object getItem(final int n) {
		return n;
	}

	public final long getItemId(final int n) {
		return (long) n;
	}

	/**
	 * Creates the item's image view on first use; the cell size comes from the
	 * custom size, else from the placeholder image.
	 */
	@Override
	public final View getView(final int n, final View view,
			final ViewGroup viewGroup) {
		final ImageGalleryItem imageGridItem = (ImageGalleryItem) this.gallery.items
				.elementAt(n);
		if (imageGridItem.imageView == null) {
			
			imageGridItem.imageView = new LabeledImageView(this.mContext);
			// Custom sizes are 0 unless set. A non-positive value falls back to the placeholder's
			// intrinsic size, and if that is also non-positive the gallery's current cell size is
			// kept. Example: customWidth 0 with a 120 px wide placeholder gives width 120, which
			// then becomes currentWidth for later cells too.
			int height = this.gallery.customHeight;
			
			int width = this.gallery.customWidth;
			
			if (this.gallery.placeholderPath != null) {
				

				Drawable drawable = null;
				
				drawable = Skin
						.toDrawable(this.gallery.placeholderPath);
				
				if (drawable instanceof BitmapDrawable) {
					((BitmapDrawable) drawable)
							.setAntiAlias(true);
				}
				imageGridItem.imageView.setPlaceholderDrawable(drawable);
				
				width = (width > 0) ? width : drawable.getIntrinsicWidth();
				height = (height > 0) ? height : drawable.getIntrinsicHeight();
			}
			if (this.gallery.label != null) {
				imageGridItem.imageView.setLabel(this.gallery.label);
				
				
			}
			if (width > 0) {
				this.gallery.currentWidth = width;
			}
			if (height > 0) {
				this.gallery.currentHeight = height;
			}
			
			// currentWidth and currentHeight are shared by all cells, so this cell gets whatever
			// size the most recently created cell set.
			imageGridItem.imageView
					.setLayoutParams(new AbsListView.LayoutParams(
							this.gallery.currentWidth, this.gallery.currentHeight));
			
			// SCALE_FIT, the default, makes no scale call, so the view keeps its own scaling.
			if (this.gallery.mScaleMode == ImageGalleryView.SCALE_FILL) {
				imageGridItem.imageView.scaleToFill();
				

			} else if (this.gallery.mScaleMode == ImageGalleryView.SCALE_CROP) {
				imageGridItem.imageView.scaleToCrop();
				
			} 
			imageGridItem.imageView
					.setPadding(this.gallery.itemPadding, this.gallery.itemPadding,
							this.gallery.itemPadding, this.gallery.itemPadding);
			imageGridItem.imageView
					.setBackgroundDrawable(this.gallery.normalDrawable);
			imageGridItem.imageView.setImageUrl(imageGridItem.url);
			
		}

		return imageGridItem.imageView;
	}
}
