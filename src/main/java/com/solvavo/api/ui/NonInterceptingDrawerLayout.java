/*
 * DrawerLayout that never intercepts touch events, so touches go on to child views rather than
 * being taken for drawer drags.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

public final class NonInterceptingDrawerLayout extends DrawerLayout {

    public NonInterceptingDrawerLayout(final FormLayout container,
        final Context context) {
        super(context);
    }

    public final boolean onInterceptTouchEvent(
        final MotionEvent motionEvent) {
        return false;
    }

}
