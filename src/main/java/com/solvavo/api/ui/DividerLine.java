package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A line between two rows of a list: lineSize thick across its parent (a vertical parent gets a
 * horizontal line), in its color. As a separator it spans the parent; otherwise it keeps its size.
 */
public final class DividerLine extends View {
    /**
     * The parent's orientation; VERTICAL gives a horizontal line.
     */
    private int orientation = LinearLayout.VERTICAL;
    private int lineSize = 1;
    private boolean separator;

    public DividerLine(Context context) {
        super(context);
    }

    /** The orientation of the layout the line sits in. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void setLineSize(int size) {
        lineSize = size;
        // A line not yet laid out waits for render; a line already laid out is resized at once.
        if (getLayoutParams() != null) {
            render();
        }
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    /** Sizes the line for its parent. */
    public void render() {
        // A separator spans its parent; otherwise the line wraps its content.
        int across = separator ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The line runs across a vertical parent and is lineSize tall; in a horizontal parent it
        // is lineSize wide.
        setLayoutParams(orientation == LinearLayout.VERTICAL ? new LinearLayout.LayoutParams(across, lineSize)
                : new LinearLayout.LayoutParams(lineSize, across));
    }

    public View getNativeView() {
        return this;
    }
}
