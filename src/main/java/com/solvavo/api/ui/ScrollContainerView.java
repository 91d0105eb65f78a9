package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scroll view a form's scrolling content (009 ScrollableLinearLayout) wraps itself in: the view
 * that is attached to the form and scrolled.
 */
public class ScrollContainerView extends ScrollView {
    /**
     * Behaves as a plain ScrollView; only the type sets it apart.
     */
    public ScrollContainerView(Context context) {
        super(context);
    }
}
