/*
 * Checks that KonyBoxLayout, with one gesture detector registered, intercepts a slow vertical drag
 * made of one down and six small moves.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The box's intercept of a drag, with a gesture detector registered. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KonyBoxLayoutTest {

    /** A slow drag, each step below the touch slop, is taken once it has gone past the slop from the down. */
    @Test
    public void aSlowDragIsIntercepted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KonyBoxLayout box = new KonyBoxLayout(activity);
        activity.setContentView(box);
        SparseArray<GestureDetector> detectors = new SparseArray<>();
        detectors.put(0, new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener()));
        // The detector map is private, so reflection puts one GestureDetector under key 0 of an
        // inner SparseArray, stored under key 0 of the box's outer one.
        Field field = KonyBoxLayout.class.getDeclaredField("gestureDetectors");
        field.setAccessible(true);
        ((SparseArray<SparseArray<GestureDetector>>) field.get(box)).put(0, detectors);

        // Each move adds half the scaled touch slop, at least 1 pixel. With a slop of 8 the step
        // is 4, so moves reach 4, 8, 12 up to 24 pixels from the down, and only the running total
        // passes the slop.
        int step = Math.max(1, ViewConfiguration.get(activity).getScaledTouchSlop() / 2);
        long down = SystemClock.uptimeMillis();
        box.onInterceptTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        boolean intercepted = false;
        for (int i = 1; i <= 6; i++) {
            // Results are ORed because only one move, past the slop, needs to be intercepted.
            intercepted |= box.onInterceptTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + i * step, 0));
        }
        assertTrue(intercepted);
    }
}
