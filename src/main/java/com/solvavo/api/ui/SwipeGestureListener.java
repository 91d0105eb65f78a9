/*
 * Turns a left-to-right fling into a back press. A fling counts when its horizontal travel is
 * greater than its vertical travel and it ends to the right of where it started. The back press is
 * posted to the container when swiping is disabled on it or when the fling began within the
 * leftmost tenth of the display.
 */
package com.solvavo.api.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.android.KonyMain;

final class SwipeGestureListener
    extends GestureDetector.SimpleOnGestureListener {

    private FormLayout container;

    SwipeGestureListener(final FormLayout container) {
        super();
        this.container = container;
    }

    public final boolean onFling(final MotionEvent motionEvent1,
        final MotionEvent motionEvent2, final float velocityX,
        final float velocityY) {

        if ((motionEvent1 != null) && (motionEvent2 != null)) {

            if (KonyMain.DEBUG) {
                Log.d("KonyForm",
                    "SwipeGestureListner:OnFling is called");
            }
            final float startX = motionEvent1.getX();
            final float startY = motionEvent1.getY();
            final float endX = motionEvent2.getX();
            final float endY = motionEvent2.getY();

            if ((Math.abs(startX - endX) > Math
                .abs(startY - endY))
                && endX > startX) {
                Log.d("KonyForm",
                    "KonyForm onFling left to right swipe gesture is called ");

                // For example, on a 1080 px wide display the edge limit is 108 px: a fling
                // starting at x 100 always goes back, while one starting at x 200 goes back only
                // if swipeEnabled is false.
                if ((!container.swipeEnabled)
                    || (startX <= (KonyMain.getAppContext()
                        .getResources().getDisplayMetrics().widthPixels) * 0.1F)) {
                    container.post(new BackPressedTask(this));
                }
            }
        }
        // Always reports the fling as handled, even when nothing was posted.
        return true;
    }
}
