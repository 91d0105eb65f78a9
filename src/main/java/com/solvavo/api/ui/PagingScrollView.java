package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ScrollView;

/** The scroll view that holds a scrolling box widget (its first child); a form docks it by that child. */
public class PagingScrollView extends ScrollView {
    public PagingScrollView(Context context) {
        super(context);
    }
}
