/*
 * Grid-based image gallery that owns a Vector of ImageGalleryItem entries and shares its fields
 * with an adapter and two listeners created in the constructor. Callers add, insert, replace or
 * remove urls. The adapter then builds a LabeledImageView per item on demand from the label,
 * placeholder, custom size, scale mode, padding and normal background held here. The tap and
 * selection listeners write selectedPosition and call resetBackgrounds, which swaps created cells
 * between the normal and selected drawables built from two Skin styles. Padding is the larger of
 * the two styles' paddings and is applied by applyLayout, refresh, updatePadding or
 * applyItemPadding.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;

import runtime.SettingsStore;
import runtime.SizedWidget;

/*
 * Gallery view built on GridView. Images are loaded from urls and shown in
 * the cells of ImageGalleryView.
 */
public final class ImageGalleryView extends GridView implements ContainerLayout,
		SizedWidget {

	/**
	 * Optional caller listener, invoked by the tap listener after the selection is recorded.
	 */
	View.OnClickListener clickListener;

	ImageGalleryAdapter adapter;

	/**
	 * State passed to applyBackground for items that are not selected.
	 */
	private static int unselectedState = 1;

	/**
	 * Value meaning "highlight"; applyBackground and resetBackgrounds compare against the literal
	 * 0.
	 */
	public static int selectedState = 0;

	/**
	 * Scale mode values for setScaleMode. The adapter calls scaleToFill for SCALE_FILL,
	 * scaleToCrop for SCALE_CROP and nothing for other values.
	 */
	public static int SCALE_FIT = 2;
	public static int SCALE_FILL = 1;
	public static int SCALE_CROP = 3;
	/**
	 *  variable which stores the type of scaling whether is has to fit,
	 * crop or fill the particular image space. Default value is set to FIT.
	 */

	int mScaleMode = SCALE_FIT;

	/**
	 * will store all the urls for the images which are in ImageGalleryView
	 */
	Vector items;

	/**
	 * Receives SELECTED_INDEX updates from both listeners; may be null.
	 */
	WidgetState stateListener;

	private LinearLayout.LayoutParams layoutParams;

	/**
	 * Index of the highlighted item, or -1 for none. It is set by the listeners and selectItem,
	 * and adjusted by removeAt.
	 */
	int selectedPosition;

	private Skin normalBackground;

	private Skin selectedBackground;

	String label;

	String placeholderPath;

	private static int itemWidth;

	private static int itemHeight;

	private static int verticalSpacing;

	public static int horizontalSpacing;

	private static int columnWidth;

	private AdapterView.OnItemClickListener itemClickListener;

	private AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * Set once applyLayout has run. Here refresh does not clear it; refresh only recomputes
	 * padding.
	 */
	private boolean layoutApplied;

	private Drawable selectedDrawable;

	Drawable normalDrawable;

	/**
	 * Padding the adapter gives each newly created cell; updatePadding sets it from
	 * computePadding.
	 */
	int itemPadding;

	/** hold the image cell height */
	int currentHeight;

	/* hold the image cell width */
	int currentWidth;

	/* hold the user specified image size */
	int customWidth;
	/**
	 * A value of 0 means no custom size. The setters store pixels converted from dp.
	 */
	int customHeight;

	static {
		// Cell and spacing sizes are converted from dp once, at class load, and shared by every
		// instance.
		itemWidth = Skin.dpToPx(85);
		itemHeight = Skin.dpToPx(85);
		verticalSpacing = Skin.dpToPx(10);
		horizontalSpacing = Skin.dpToPx(10);
		columnWidth = Skin.dpToPx(90);
	}

	public ImageGalleryView(final Context context) {
		super(context);
		this.items = new Vector();
		this.normalBackground = null;
		this.selectedBackground = null;
		// -1 marks no selection, so resetBackgrounds highlights nothing.
		this.selectedPosition = -1;
		this.label = null;
		this.placeholderPath = null;
		this.itemClickListener = new ImageGalleryClickListener(this);
		this.itemSelectedListener = new ImageGallerySelectListener(this);
		this.layoutApplied = false;
		this.selectedDrawable = null;
		this.normalDrawable = null;
		this.itemPadding = 0;
		// Cells start at the default 85 dp size until the adapter sees a custom or placeholder
		// size.
		this.currentHeight = ImageGalleryView.itemHeight;
		this.currentWidth = ImageGalleryView.itemWidth;
		this.customWidth = 0;
		this.customHeight = 0;

		// Kept as a field so setMargins, setWidth, setHeight and setWeight all edit the same
		// params object.
		this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setNumColumns(GridView.AUTO_FIT);
		this.setGravity(Gravity.CENTER);
		this.setVerticalSpacing(ImageGalleryView.verticalSpacing);
		this.setHorizontalSpacing(ImageGalleryView.horizontalSpacing);
		this.setColumnWidth(ImageGalleryView.columnWidth);
		// The adapter is created after items and the display fields are initialised, because it
		// reads them from this view.
		this.adapter = new ImageGalleryAdapter(this, context);
		this.setAdapter(this.adapter);
		this.setOnItemClickListener(this.itemClickListener);
		this.setOnItemSelectedListener(this.itemSelectedListener);
		this.setScrollContainer(false);
	}

	public final void setVisible(final int enable) {
		super.setVisibility(enable);
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final void setPlaceholderPath(final String path) {
		this.placeholderPath = path;
	}

	/**
	 * With an unspecified height, measures the height needed to show all rows.
	 */
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is replaced only for an UNSPECIFIED height spec. Otherwise GridView's own
		// measurement stands.
		if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			int height = this.getPaddingTop() + this.getPaddingBottom();
			int columns;
			// Each column takes columnWidth plus one spacing. Adding one spacing to the inner
			// width allows for having no gap after the last column. Example: inner width 400,
			// column 90 and spacing 10 give (400+10)/100 = 4 columns; a result of 0 or less
			// becomes 1.
			if ((columns = (this.getMeasuredWidth() - this.getPaddingLeft()
					- this.getPaddingRight() + ImageGalleryView.horizontalSpacing)
					/ (ImageGalleryView.columnWidth + ImageGalleryView.horizontalSpacing)) <= 0) {
				columns = 1;
			}
			// Each row adds currentHeight, and a 10 dp gap follows every row except the last.
			// Example: 9 items in 4 columns give rows starting at 0, 4 and 8, so three row heights
			// and two gaps. No items leaves only the vertical padding.
			for (int size = this.items.size(), padding = Skin
					.dpToPx(10), i = 0; i < size; i += columns) {
				height += this.currentHeight;
				if (i + columns < size) {
					height += padding;
				}
			}
			this.setMeasuredDimension(this.getMeasuredWidth(), height);
		}
	}

	/**
	 * Only appends to items; this method sends no adapter notification.
	 */
	public final void addItem(final String url) {
		this.items.add(new ImageGalleryItem(this, url));
	}

	public final void removeAll() {
		// Each created cell view is cleaned up and detached from its item before the list is
		// cleared.
		for (int i = 0; i < this.items.size(); ++i) {
			if (((ImageGalleryItem) this.items.elementAt(i)).imageView != null) {
				((ImageGalleryItem) this.items.elementAt(i)).imageView.cleanup();
				((ImageGalleryItem) this.items.elementAt(i)).imageView = null;

			}
		}
		this.items.clear();
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the item at the specified index.
	 */

	public final void removeAt(int pos) {
		// Shifts the items after pos down, cleans up the removed view and notifies the adapter.
		final ImageGalleryItem removed = (ImageGalleryItem) this.items.elementAt(pos);
		if (removed.imageView != null) {
			removed.imageView.cleanup();
			removed.imageView = null;
		}
		this.items.removeElementAt(pos);
		// Keeps selectedPosition on the same item. Removing that item clears the selection, and
		// removing an earlier item shifts it down by one. Example: with selection 5, removing
		// index 2 makes the selection 4.
		if (pos == this.selectedPosition) {
			this.selectedPosition = -1;
		} else if (pos < this.selectedPosition) {
			--this.selectedPosition;
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Pushes the computed padding onto cells that already exist, and does nothing when no
	 * background style is set. It does not update itemPadding, so cells created later still use
	 * the earlier value.
	 */
	public final void applyItemPadding() {
		final int computePadding;
		if ((computePadding = this.computePadding()) != -1) {
			int size;
			if (this.items == null) {
				size = 0;
			} else {
				size = this.items.size();
			}
			for (int i = 0; i < size; ++i) {
				final ImageGalleryItem item = (ImageGalleryItem) this.items.elementAt(i);
				// item views are created lazily by the adapter
				if (item.imageView != null) {
					item.imageView
							.setPadding(computePadding, computePadding,
									computePadding, computePadding);
				}
			}
		}
	}

	/**
	 * @return the larger padding of the two background styles, or -1 if none is set
	 */
	private int computePadding() {
		int n = -1;
		if (this.normalBackground != null && this.selectedBackground == null) {
			n = this.normalBackground.getPadding();
		} else if (this.normalBackground == null
				&& this.selectedBackground != null) {
			n = this.selectedBackground.getPadding();
		} else if (this.normalBackground != null
				&& this.selectedBackground != null) {
			if (this.normalBackground.getPadding() > this.selectedBackground
					.getPadding()) {
				n = this.normalBackground.getPadding();
			} else {
				n = this.selectedBackground.getPadding();
			}
		}
		return n;
	}

	/**
	 * Recomputes padding only; the layout params are not reapplied.
	 */
	public final void refresh() {
		updatePadding();
	}

	public final void applyLayout() {

		// Runs once; later calls return early, so later padding changes need refresh or
		// updatePadding.
		if (this.layoutApplied) {
			return;
		}
		updatePadding();
		this.setLayoutParams(this.layoutParams);
		this.layoutApplied = true;
	}

	/**
	 * Apply padding to the gallery view..
	 */

	public final void updatePadding() {
		final int computePadding;
		if ((computePadding = this.computePadding()) != -1) {
			// Stored so that cells the adapter creates afterwards match the gallery's own padding.
			this.itemPadding = computePadding;
			this.setPadding(computePadding, computePadding, computePadding,
					computePadding);
		}
	}

	/**
	 * Expects four values in left, top, right, bottom order; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void setMargins(final int[] array) {
		this.layoutParams.setMargins(array[0], array[1], array[2], array[3]);
		this.setLayoutParams(this.layoutParams);
	}

	/**
	 * The drawable is built once here, and that same instance is set on whichever cell is
	 * highlighted.
	 */
	public final void setSelectedBackground(final Skin cellStyle) {

		this.selectedBackground = cellStyle;
		if (this.selectedBackground != null) {

			this.selectedDrawable = this.selectedBackground.createBackground(false);

		} else {

			this.selectedDrawable = null;
		}
	}

	/**
	 * Cells created later get this drawable from the adapter; existing cells change only on the
	 * next resetBackgrounds.
	 */
	public final void setNormalBackground(final Skin normalBackground) {
		this.normalBackground = normalBackground;
		if (this.normalBackground != null) {

			this.normalDrawable = this.normalBackground.createBackground(false);

		} else {
			this.normalDrawable = null;
		}
	}

	/**
	 * An n of 0 sets the highlight drawable and unselectedState (1) sets the normal one. Other
	 * values, and cells not yet created, are left alone.
	 */
	private void applyBackground(final ImageGalleryItem imageGridItem,
			final int n) {
		if (imageGridItem == null || imageGridItem.imageView == null) {
			return;
		}
		if (n == 0) {
			imageGridItem.imageView.setBackgroundDrawable(this.selectedDrawable);
		} else if (n == ImageGalleryView.unselectedState) {
			imageGridItem.imageView.setBackgroundDrawable(this.normalDrawable);
		}
	}

	/**
	 * Every created cell other than selectedPosition goes back to the normal drawable. If n is 0
	 * and there is a selection, that cell then gets the selected drawable. Any other n leaves the
	 * selected cell's background as it was.
	 */
	public final void resetBackgrounds(final int n) {
		for (int size = this.items.size(), i = 0; i < size; ++i) {
			if (i != this.selectedPosition) {
				this.applyBackground(
						(ImageGalleryItem) this.items.elementAt(i),
						ImageGalleryView.unselectedState);
			}
		}
		if (n == 0 && this.selectedPosition != -1) {
			this.applyBackground((ImageGalleryItem) this.items
					.elementAt(this.selectedPosition), 0);
		}
	}

	/* set the url of an item specified by a particular index */

	public final void setItemUrl(final String url, final int index) {
		// A null url is ignored. The index must lie within items, or elementAt throws.
		if (url == null || this.items == null) {
			return;
		}
		final ImageGalleryItem gridItem = (ImageGalleryItem) this.items
				.elementAt(index);
		// The old cell is dropped so the adapter builds a fresh view for the new url on its next
		// getView.
		if (gridItem.imageView != null) {
			gridItem.imageView.cleanup();
			gridItem.imageView = null;
		}
		gridItem.url = url;
		this.adapter.notifyDataSetChanged();
	}

	public final void insertItem(final String url, final int index) {
		if (url == null || this.items == null) {
			return;
		}
		final ImageGalleryItem gridItem = new ImageGalleryItem(this, url);
		// An index outside 0..size-1 appends instead. Example: with 3 items, index 3 or -1
		// appends, while index 1 inserts before the current second item.
		if (index < 0 || index > this.items.size() - 1) {
			this.items.add(gridItem);
		} else
			this.items.add(index, gridItem);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the grid selection and records it directly; this method itself does not call
	 * resetBackgrounds.
	 */
	public final void selectItem(final int index) {
		this.setFocusableInTouchMode(true);
		this.setSelection(index);

		this.selectedPosition = index;
	}

	/**
	 * Takes dp and stores pixels. Only cells created afterwards use the value.
	 */
	public final void setCustomWidth(final int width) {

		this.customWidth = Skin.dpToPx(width);
	}

	public final void setCustomHeight(final int height) {
		this.customHeight = Skin.dpToPx(height);
	}

	public final void setScaleMode(final int a) {
		this.mScaleMode = a;

	}

	/**
	 * Zero width with a weight lets a horizontal LinearLayout share space by weight. This method
	 * changes the held params and only requests a layout.
	 */
	public final void setWeight(final float n) {

		layoutParams.width = 0;
		layoutParams.weight = n;

		requestLayout();
	}

	public final void setHeight(final int height) {

		this.layoutParams.height = height;
		this.setLayoutParams(this.layoutParams);
	}

	public final void setWidth(final int width) {

		this.layoutParams.width = width;
		this.setLayoutParams(this.layoutParams);

	}

	public final void setStateListener(final WidgetState stateListener) {
		this.stateListener = stateListener;
	}

	/* returns the width of the gallery. */

	public final long getGalleryWidth() {
		// Reads a stored setting rather than measuring the view.
		return SettingsStore.getLong("ImageGalleryWidth");
	}

	/* returns the height of the gallery */
	public final long getGalleryHeight() {
		return SettingsStore.getLong("ImageGalleryHeight");
	}
}
