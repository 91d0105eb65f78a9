/*
 * Reacts to selection moves in the grid. It records the position, takes focus and repaints
 * backgrounds. It signals the edge listener when the first or last item is reached and the
 * matching wrap flag is on. It then reports SELECTED_INDEX as a Double.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridSelectListener implements AdapterView.OnItemSelectedListener {

    private ImageGridView gridView;

    ImageGridSelectListener(final ImageGridView gridView) {
        this.gridView = gridView;
    }

    public final void onItemSelected(final AdapterView adapterView, final View view, final int selectedPosition, final long n) {
        this.gridView.selectedPosition = selectedPosition;
        this.gridView.requestFocusFromTouch();
        this.gridView.resetBackgrounds(0);
        // With a single item, position 0 is also the last. The end check is tried first, so it
        // wins when wrapToEnd is set.
        if (this.gridView.edgeListener != null) {
            // Positions run from 0 to size-1, so the last position, size-1, marks the end edge.
            if (this.gridView.wrapToEnd && selectedPosition == this.gridView.items.size() - 1) {
                // false marks the end edge and true the start edge. Example: with 6 items and
                // wrapToEnd set, selecting position 5 calls onEdgeReached(false).
                this.gridView.edgeListener.onEdgeReached(false);
            } else if (this.gridView.wrapToStart && selectedPosition == 0) {
                this.gridView.edgeListener.onEdgeReached(true);
            }
        }
        if (this.gridView.stateListener != null) {
            this.gridView.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(new Integer(this.gridView.selectedPosition)));
        }
    }

    /**
     * Clearing the selection changes nothing.
     */
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
