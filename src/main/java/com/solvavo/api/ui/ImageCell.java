package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An image cell of a data grid: the source is an image name or path (Skin.toDrawable). The column width is a
 * share of the row, as for LabelCell.
 */
final class ImageCell extends ImageView {
    private int columnWidth;
    private int alignment;

    ImageCell(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    void setColumnWidth(int width) {
        columnWidth = width;
    }

    void setAlignment(int gravity) {
        alignment = gravity;
    }

    void setSource(String source) {
        Drawable old = getDrawable();
        // The new drawable is set before the old one is released, so the view never holds a
        // released drawable.
        setImageDrawable(Skin.toDrawable(source));
        if (old != null) {
            Skin.releaseDrawable(old);
        }
    }

    void build() {
        // A positive width is a layout weight, the column's share of the row, over a zero base
        // width. A width of 0 or less wraps the image instead.
        LinearLayout.LayoutParams params = columnWidth > 0
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columnWidth)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = alignment;
        setLayoutParams(params);
    }

    View getView() {
        return this;
    }

    void release() {
        Drawable old = getDrawable();
        // The view lets go of the drawable before it is released.
        setImageDrawable(null);
        if (old != null) {
            Skin.releaseDrawable(old);
        }
    }
}
