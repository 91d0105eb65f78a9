package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout helpers shared by the widget views.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Puts margins (left, top, right, bottom) on the given params and lays the view out again;
     * the params are changed in place, so they take effect once they are (or already are) the view's.
     */
    public static void applyMargins(int[] margins, View view, ViewGroup.MarginLayoutParams params) {
        if (margins == null || margins.length < 4 || params == null) {
            return;
        }
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        if (view != null) {
            view.requestLayout();
        }
    }

    /** A height less the top and bottom margins (left, top, right, bottom). */
    public static int adjustForMargins(int height, int[] margins) {
        return height - margins[1] - margins[3];
    }
}
