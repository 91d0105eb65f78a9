/*
 * Image grid that keeps a Vector of ImageGridItem entries and exposes its fields to an adapter and
 * to tap and selection listeners created in the constructor. The adapter builds a fixed-size
 * LabeledImageView per item on demand from the label, placeholder path, padding and normal
 * background held here. The listeners write selectedPosition and call resetBackgrounds to swap
 * cells between the normal and selected drawables made from two Skin styles. applyLayout sets
 * padding and layout params once, and refresh forces it to run again. The wrap flags let the
 * selection listener report reaching either end to an edge listener.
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

public final class ImageGridView extends GridView implements ContainerLayout {

    /**
     * Notified when the selection lands on the first or last item, depending on the wrap flags;
     * may be null.
     */
    EdgeListener edgeListener;

    View.OnClickListener clickListener;

    ImageGridAdapter adapter;

    /**
     * State passed to applyBackground for items that are not selected.
     */
    public static int unselectedState = 1;

    /**
     * Value meaning "highlight"; applyBackground and resetBackgrounds test the literal 0 rather
     * than this field.
     */
    public static int selectedState = 0;

    Vector items;

    WidgetState stateListener;

    private LinearLayout.LayoutParams layoutParams;

    /**
     * Highlighted index, or -1; both listeners write it.
     */
    int selectedPosition;

    /**
     * When set, selecting position 0 reports the start edge.
     */
    boolean wrapToStart;

    boolean wrapToEnd;

    private Skin normalBackground;

    private Skin selectedBackground;

    String label;

    String placeholderPath;

    /**
     * Public so the adapter sizes every cell alike; onMeasure also uses itemHeight for every row.
     */
    public static int itemWidth;

    public static int itemHeight;

    private static int verticalSpacing;

    public static int horizontalSpacing;

    private static int columnWidth;

    private AdapterView.OnItemClickListener itemClickListener;

    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Guards applyLayout; refresh clears it to force another pass.
     */
    private boolean layoutApplied;

    private Drawable selectedDrawable;

    Drawable normalDrawable;

    /**
     * 0 until applyLayout finds a background style.
     */
    int itemPadding;

    static {
        // Converted from dp once, at class load, and shared by all instances.
        itemWidth = Skin.dpToPx(85);
        itemHeight = Skin.dpToPx(85);
        verticalSpacing = Skin.dpToPx(10);
        horizontalSpacing = Skin.dpToPx(10);
        columnWidth = Skin.dpToPx(90);
    }

    public ImageGridView(final Context context) {
        super(context);
        this.items = new Vector();
        this.normalBackground = null;
        this.selectedBackground = null;
        // -1 means no item is highlighted.
        this.selectedPosition = -1;
        this.label = null;
        this.placeholderPath = null;
        this.itemClickListener = new ImageGridClickListener(this);
        this.itemSelectedListener = new ImageGridSelectListener(this);
        this.layoutApplied = false;
        this.selectedDrawable = null;
        this.normalDrawable = null;
        this.itemPadding = 0;
        // Held so setMargins can edit the params that applyLayout later assigns.
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // GridView's auto-fit: the column count follows the measured width and
        // columnWidth.
        this.setNumColumns(GridView.AUTO_FIT);
        this.setGravity(Gravity.CENTER);
        this.setVerticalSpacing(ImageGridView.verticalSpacing);
        this.setHorizontalSpacing(ImageGridView.horizontalSpacing);
        this.setColumnWidth(ImageGridView.columnWidth);
        // The adapter reads items, itemPadding, label and placeholderPath from this view, so it is
        // created after those fields are set.
        this.adapter = new ImageGridAdapter(this, context);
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
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            int height = this.getPaddingTop() + this.getPaddingBottom();
            // Inner width plus one spacing, divided by column plus spacing. Example: measured
            // width 320 with no padding, column 90 and spacing 10 gives 330/100 = 3 columns.
            int columns = (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() + ImageGridView.horizontalSpacing) / (ImageGridView.columnWidth + ImageGridView.horizontalSpacing);
            if (columns <= 0) {
                columns = 1;
            }
            // Rows start every columns items. Example: 7 items in 3 columns give rows at 0, 3 and
            // 6, so three itemHeights and two spacings. No items leaves only the vertical padding.
            for (int size = this.items.size(), i = 0; i < size; i += columns) {
                height += ImageGridView.itemHeight;
                if (i + columns < size) {
                    // A gap is added only between rows, not after the last one; it matches the
                    // scaled verticalSpacing.
                    height += ImageGridView.verticalSpacing;
                }
            }
            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }
    }

    /**
     * Appends without notifying the adapter.
     */
    public final void addItem(final String url) {
        this.items.add(new ImageGridItem(this, url));
    }

    public final void removeAll() {
        // Created views are cleaned up and unlinked before the clear, so none stay attached to
        // removed items.
        for (int i = 0; i < this.items.size(); ++i) {
            if (((ImageGridItem) this.items.elementAt(i)).imageView != null) {
                ((ImageGridItem) this.items.elementAt(i)).imageView.cleanup();
                ((ImageGridItem) this.items.elementAt(i)).imageView = null;
            }
        }
        this.items.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only views already created get the new padding; views made later take the itemPadding field in the
     * adapter.
     */
    public final void applyItemPadding() {
        final int computePadding = this.computePadding();
        // Returns with nothing changed when neither background style is set.
        if (computePadding != -1) {
            int size;
            if (this.items == null) {
                size = 0;
            } else {
                size = this.items.size();
            }
            for (int i = 0; i < size; ++i) {
                final ImageGridItem item = (ImageGridItem) this.items.elementAt(i);
                // item views are created lazily by the adapter
                if (item.imageView != null) {
                    item.imageView.setPadding(computePadding, computePadding, computePadding, computePadding);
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
        } else if (this.normalBackground == null && this.selectedBackground != null) {
            n = this.selectedBackground.getPadding();
        } else if (this.normalBackground != null && this.selectedBackground != null) {
            if (this.normalBackground.getPadding() > this.selectedBackground.getPadding()) {
                n = this.normalBackground.getPadding();
            } else {
                n = this.selectedBackground.getPadding();
            }
        }
        return n;
    }

    public final void refresh() {
        // Clearing the flag is what lets applyLayout run again and pick up background style
        // changes.
        this.layoutApplied = false;
        this.applyLayout();
    }

    public final void applyLayout() {
        if (this.layoutApplied) {
            return;
        }
        // Padding stays as is when no style is set, but the layout params are still applied.
        final int computePadding = this.computePadding();
        if (computePadding != -1) {
            // The padding is stored in itemPadding so the adapter can give the same padding to views it
            // creates later.
            this.itemPadding = computePadding;
            this.setPadding(computePadding, computePadding, computePadding, computePadding);
        }
        this.setLayoutParams(this.layoutParams);
        this.layoutApplied = true;
    }

    public final void setMargins(final int[] array) {
        // Only edits the held params and does not call setLayoutParams itself. Expects four
        // entries: left, top, right, bottom.
        this.layoutParams.setMargins(array[0], array[1], array[2], array[3]);
    }

    public final void setWrapToStart(final boolean b) {
        this.wrapToStart = b;
    }

    public final void setWrapToEnd(final boolean b) {
        this.wrapToEnd = b;
    }

    /**
     * The drawable is made once and shared by whichever cell is highlighted; existing cells see it
     * only on the next resetBackgrounds.
     */
    public final void setSelectedBackground(final Skin cellStyle) {
        this.selectedBackground = cellStyle;
        if (this.selectedBackground != null) {
            this.selectedDrawable = this.selectedBackground.createBackground(false);
        } else {
            this.selectedDrawable = null;
        }
    }

    public final void setNormalBackground(final Skin normalBackground) {
        this.normalBackground = normalBackground;
        if (this.normalBackground != null) {
            this.normalDrawable = this.normalBackground.createBackground(false);
        } else {
            this.normalDrawable = null;
        }
    }

    /**
     * An n of 0 sets the highlight drawable and unselectedState sets the normal one. Cells whose
     * views are not yet created are skipped.
     */
    private void applyBackground(final ImageGridItem imageGridItem, final int n) {
        if (imageGridItem == null || imageGridItem.imageView == null) {
            return;
        }
        if (n == 0) {
            imageGridItem.imageView.setBackgroundDrawable(this.selectedDrawable);
        } else if (n == ImageGridView.unselectedState) {
            imageGridItem.imageView.setBackgroundDrawable(this.normalDrawable);
        }
    }

    /**
     * Every created cell except selectedPosition returns to normal, and with n 0 the selected cell
     * is highlighted. Other n values leave the selected cell untouched. selectedPosition must be
     * within items, or elementAt throws.
     */
    public final void resetBackgrounds(final int n) {
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            if (i != this.selectedPosition) {
                this.applyBackground((ImageGridItem) this.items.elementAt(i), ImageGridView.unselectedState);
            }
        }
        if (n == 0 && this.selectedPosition != -1) {
            this.applyBackground((ImageGridItem) this.items.elementAt(this.selectedPosition), 0);
        }
    }

    public final void setStateListener(final WidgetState stateListener) {
        this.stateListener = stateListener;
    }
}
