/*
 * Keeps GridView2's row count in step with its adapter. When auto refresh is on and the layout
 * mode is 769, it also discards the cached views and rows, removes all children and lays the grid
 * out again from scratch.
 */
package com.solvavo.api.ui;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {

    private GridView2 grid;

    AdapterDataObserver(final GridView2 grid) {
        super();
        this.grid = grid;
    }

    public final void onChanged() {
        grid.rowCount = grid.adapter.getCount();

        if (grid.autoRefresh) {

            if (grid.layoutMode != 769) {
                return;
            }
            grid.resetCachedViews();
            grid.resetRows();
            grid.removeAllViews();
            grid.layoutChildren();
        }
    }
}
