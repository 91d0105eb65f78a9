package com.solvavo.api.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid whose rows are its adapter's item views, one row per item, top to bottom. Its
 * AdapterDataObserver keeps rowCount in step with the adapter and, with autoRefresh on in layout
 * mode 769, drops the cached views and the rows and lays them out again. No file makes one yet.
 */
public class GridView2 extends LinearLayout {
    ListAdapter adapter;
    int rowCount;
    boolean autoRefresh;
    int layoutMode;

    /** Each row's view by position, handed back to the adapter to reuse. */
    private final SparseArray<View> cachedViews = new SparseArray<View>();
    /** The rows laid out, in order. */
    private final ArrayList<View> rows = new ArrayList<View>();

    public GridView2(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void resetCachedViews() {
        cachedViews.clear();
    }

    void resetRows() {
        rows.clear();
    }

    /** Adds the rows from the last one laid out up to rowCount. */
    void layoutChildren() {
        // Starts after the rows already laid out, so a repeat call adds only the positions up to
        // rowCount. A lower rowCount removes nothing.
        for (int i = rows.size(); i < rowCount; i++) {
            // The cached view goes back to the adapter for reuse; adapter must be set before this
            // runs.
            View row = adapter.getView(i, cachedViews.get(i), this);
            cachedViews.put(i, row);
            rows.add(row);
            addView(row);
        }
    }
}
