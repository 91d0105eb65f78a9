package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Injects raw MotionEvent sequences into a widget's view on the main thread. It uses
 * its own lock, so it never waits on the lock in ViewGestures.
 */
public final class TouchInjector {
    private static final Object touchLock = new Object();

    public static void touchAlongPath(String[] path, float[] start, Vector waypoints, float[] end) {
        LuaWidget luaWidget = AutomationUtil.findWidget(path);

        try {
            synchronized (touchLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (touchLock) {
                            try {
                            View view = luaWidget.getWidget();
                            float startX = 0, startY = 0;
                            // All events in one gesture share this downTime, which ties the DOWN,
                            // MOVE and UP events into a single gesture.
                            long downTime = SystemClock.uptimeMillis();

                            long eventTime = SystemClock.uptimeMillis();

                            // A null start presses at (0, 0).
                            if (start != null) {
                                startX = start[0];
                                startY = start[1];
                            }

                            view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime,
                                    MotionEvent.ACTION_DOWN, startX, startY, 0));

                            if (waypoints != null) {
                                for (int i = 0; i < waypoints.size(); i++) {
                                    float x = ((Double) ((LuaTable) waypoints.get(i))
                                        .list.get(0)).floatValue();
                                    float y = ((Double) ((LuaTable) waypoints.get(i))
                                        .list.get(1)).floatValue();
                                    // After each segment the next segment starts from this
                                    // waypoint, so the moves form a continuous path.
                                    ViewGestures.dispatchMoveEvents(view, startX, startY, x, y, 1, downTime);
                                    startX = x;
                                    startY = y;
                                }

                                // The move to the end point is sent only when waypoints is
                                // non-null. With null waypoints, a gesture with an end point goes
                                // straight from DOWN to UP.
                                if (end != null) {
                                    ViewGestures.dispatchMoveEvents(view, startX, startY, end[0], end[1], 1, downTime);
                                }
                            }

                            // With a null end no ACTION_UP is sent, and the touch is left pressed.
                            if (end != null) {
                                startX = end[0];
                                startY = end[1];
                                view.dispatchTouchEvent(MotionEvent.obtain(downTime,
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, startX, startY, 0));
                            }
                            } finally {
                                touchLock.notify();
                            }
                        }
                    }
                });

                // Same handshake as ViewGestures: the caller holds touchLock across posting, so
                // the notify cannot be missed.
                touchLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    /**
     * Sends DOWN then UP at one point with no delay between them. It runs on the calling thread
     * and does not post to the main thread.
     */
    public static void tapAt(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Presses at one point and lifts only after the long-press timeout, so the view's own
     * long-press detection fires. Call on the UI thread; the UP is posted to the view.
     */
    public static void longPressAt(final View view, final float x, final float y) {
        final long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, x, y, 0));
            }
        }, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /**
     * A quick drag from the view's centre whose event times give the view's velocity tracker the
     * requested velocities (pixels per second), then a lift, so the view flings.
     */
    public static void flingWidget(View view, float velocityX, float velocityY) {
        final int steps = 5;
        final long stepMillis = 10;
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        long time = downTime;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < steps; i++) {
            time += stepMillis;
            x += velocityX * stepMillis / 1000f;
            y += velocityY * stepMillis / 1000f;
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_UP, x, y, 0));
    }

}
