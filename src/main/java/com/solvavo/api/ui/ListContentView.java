package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ListView;

/** ViewFactory's VIEW_TYPE_LIST view. */
public class ListContentView extends ListView implements ContentView {
    public ListContentView(Context context) {
        super(context);
    }
}
