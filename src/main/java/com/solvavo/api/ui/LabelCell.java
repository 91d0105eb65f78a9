package com.solvavo.api.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text cell of a data grid. Its column width is a share of the row (a layout weight); 0 or less lets the
 * text decide the width.
 */
final class LabelCell extends TextView {
    private int columnWidth;
    private int alignment;
    private int[] paddings = new int[4];
    private Skin skin;

    LabelCell(Context context) {
        super(context);
    }

    void setColumnWidth(int width) {
        columnWidth = width;
        // New params are set only once the cell has some (after build); a width set before build
        // is picked up by build itself.
        if (getLayoutParams() != null) {
            setLayoutParams(createLayoutParams());
        }
    }

    /** Where the cell sits inside its column (layout gravity). */
    void setAlignment(int gravity) {
        alignment = gravity;
    }

    void setEllipsize(boolean ellipsize) {
        setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    /** left, top, right, bottom in pixels; applied by build and applyStyle */
    void setPaddings(int[] paddings) {
        // This keeps the array itself, not a copy; it must hold four entries for applyStyle.
        this.paddings = paddings;
    }

    void setSkin(Skin skin) {
        this.skin = skin;
    }

    Skin getSkin() {
        return skin;
    }

    /** The cell's own skin (or the default text style) and its paddings. */
    void applyStyle() {
        if (skin != null) {
            skin.applyTo(this);
        } else {
            Skin.applyDefault(this, false);
        }
        // The padding comes after the skin, so the cell ends with these paddings even if the skin
        // sets its own.
        setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    void build() {
        setLayoutParams(createLayoutParams());
        applyStyle();
    }

    View getView() {
        return this;
    }

    void release() {
        skin = null;
        setText(null);
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        // With a weight the width is 0 and LinearLayout shares the free width by weight; for
        // example, cells weighted 1 and 3 split it 1:3.
        LinearLayout.LayoutParams params = columnWidth > 0
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, columnWidth)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = alignment;
        return params;
    }
}
