package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Adds a single spacer View to a box. The spacer takes up the share of the weight
 * that the other children of the box leave unused.
 */
public final class WeightSpacerManager {
    private BaseBox container;
    private View view;

    public WeightSpacerManager(BaseBox container) {
        this.container = container;
    }


    /**
     * Updates the spacer: adds it with the remaining weight, or removes it when nothing is left over.
     */
    public final void updateSpacer() {
        int totalChildrenCount = container.getChildCount();
        float totalWeight = 0.0f;

        for (int i = 0; i < totalChildrenCount; ++i) {
            View current = container.getChildAt(i);
            if (view != current) {
                // The spacer's own weight is left out, so the result does not depend on its
                // previous value.
                totalWeight += ((LinearLayout.LayoutParams)current.getLayoutParams()).weight;
            }
        }

        // Every child must carry LinearLayout.LayoutParams, or the cast above throws. Weights 0.3
        // and 0.4 give a spacer of 0.3.
        if (totalWeight > 0 && totalWeight < 1.0f) { // only in between there is something to be done.
            if (view == null) {
                view = new View(container.getContext());
            }
            // Zero size, so the spacer gets space only through its weight.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, 0);
            params.weight = 1.0f - totalWeight;
            if (view != null) {
                // Removing and re-adding moves the spacer to the end of the box with the new
                // weight.
                container.removeView(view);
                container.addView(view, params);
            }
        } else if (view != null) {
            container.removeView(view);
            view = null;
        }
    }

}
