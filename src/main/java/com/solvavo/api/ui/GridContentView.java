package com.solvavo.api.ui;

import android.content.Context;
import android.widget.GridView;

/** ViewFactory's grid (VIEW_TYPE_STANDARD, or VIEW_TYPE_COMPAT where CompatContentView can't be had). */
public class GridContentView extends GridView implements ContentView {
    /**
     * STANDARD unless setViewType changes it.
     */
    int viewType = ViewFactory.VIEW_TYPE_STANDARD;

    public GridContentView(Context context) {
        super(context);
    }

    /**
     * This only records the type; nothing here changes the grid by it.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
