package com.solvavo.api.ui;

import android.content.Context;
import android.widget.GridView;

/** ViewFactory's VIEW_TYPE_COMPAT grid. */
public class CompatContentView extends GridView implements ContentView {
    /**
     * A plain GridView; the ContentView mark is all it adds.
     */
    public CompatContentView(Context context) {
        super(context);
    }
}
