/*
 * Handles a tap on a grid cell. It stores the position, takes focus, repaints backgrounds with the
 * tapped cell highlighted, and calls the grid's plain click listener with the tapped view. Finally
 * it reports the position as a Double under SELECTED_INDEX, so the state update comes after the
 * click callback.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridClickListener implements AdapterView.OnItemClickListener {

    private ImageGridView gridView;

    ImageGridClickListener(final ImageGridView gridView) {
        this.gridView = gridView;
    }

    public final void onItemClick(final AdapterView adapterView, final View view, final int selectedPosition, final long n) {
        this.gridView.selectedPosition = selectedPosition;
        this.gridView.requestFocusFromTouch();
        this.gridView.resetBackgrounds(0);
        if (this.gridView.clickListener != null) {
            this.gridView.clickListener.onClick(view);
        }
        if (this.gridView.stateListener != null) {
            this.gridView.stateListener.updateState(GalleryStateKeys.SELECTED_INDEX, new Double(new Integer(this.gridView.selectedPosition)));
        }
    }
}
