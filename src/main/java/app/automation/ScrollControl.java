package app.automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Scroll actions of the automation API. Directions: 1 up, 2 down, 3 left, 4 right.
 */
public final class ScrollControl {
    private static final Object lock = new Object();
    // Distance in pixels of one directional scroll step.
    private static final int SCROLL_STEP = 100;

    private ScrollControl() {
    }

    /**
     * Sends steps ACTION_MOVE events from (fromX, fromY) to (toX, toY), the last one at the
     * target, all within the gesture begun at downTime.
     */
    public static void dispatchMove(View view, float fromX, float fromY, float toX, float toY, int steps, long downTime) {
        int count = Math.max(steps, 1);
        for (int i = 1; i <= count; i++) {
            float x = fromX + (toX - fromX) * i / count;
            float y = fromY + (toY - fromY) * i / count;
            MotionEvent move = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(move);
            move.recycle();
        }
    }

    /** Scrolls the widget's view one step in the direction; other directions scroll by 0. */
    public static void scrollByDirection(Object[] path, final int direction) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(path);
        runAndWait(new Runnable() {
            public void run() {
                int dx = direction == 3 ? -SCROLL_STEP : direction == 4 ? SCROLL_STEP : 0;
                int dy = direction == 1 ? -SCROLL_STEP : direction == 2 ? SCROLL_STEP : 0;
                View view = widget.getWidget();
                // RecyclerView and scroll views take scrollBy as a scroll of their content.
                if (view != null) {
                    view.scrollBy(dx, dy);
                }
            }
        });
    }

    /** Returns {Boolean}: whether the widget's view can still scroll in the direction. */
    public static Object[] canScroll(Object[] path, final int direction) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(path);
        final Object[] result = new Object[]{Boolean.FALSE};
        runAndWait(new Runnable() {
            public void run() {
                View view = widget.getWidget();
                if (view == null) {
                    return;
                }
                boolean can = false;
                if (direction == 1) {
                    can = view.canScrollVertically(-1);
                } else if (direction == 2) {
                    can = view.canScrollVertically(1);
                } else if (direction == 3) {
                    can = view.canScrollHorizontally(-1);
                } else if (direction == 4) {
                    can = view.canScrollHorizontally(1);
                }
                result[0] = Boolean.valueOf(can);
            }
        });
        return result;
    }

    // Runs the action on the UI thread and blocks until it has run.
    private static void runAndWait(final Runnable action) {
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            try {
                                action.run();
                            } finally {
                                lock.notify();
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new LuaError(100, "Error", e.toString());
        }
    }
}
