package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** ViewFactory's view for VIEW_TYPE_SIMPLE and any other type: a plain column. */
public class DefaultContentView extends LinearLayout implements ContentView {
    public DefaultContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
