package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The horizontal strip of one data-grid row or header: cells and their separators side by side.
 */
final class CellContainer extends LinearLayout {
    CellContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    void addChild(View child) {
        addView(child);
    }

    /** Called once all cells are in: the columns' weights share the row width. */
    void finish() {
        float weights = 0;
        for (int i = 0; i < getChildCount(); i++) {
            weights += ((LayoutParams) getChildAt(i).getLayoutParams()).weight;
        }
        // Weights 1, 2 and 1 give a sum of 4, so the middle cell gets half the row. Without
        // weights, the sum is left to LinearLayout.
        if (weights > 0) {
            setWeightSum(weights);
        }
    }

    void release() {
        removeAllViews();
    }
}
