/*
 * DrawerLayout whose touch dispatch defers entirely to the base class, so it behaves like a plain
 * DrawerLayout built from the given context.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

public final class PassThroughDrawerLayout extends DrawerLayout {

    public PassThroughDrawerLayout(final FormLayout container,
        final Context context) {

        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }
}
