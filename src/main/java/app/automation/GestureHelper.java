package app.automation;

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
 * Gestures of kony.automation.gesture, replayed as touch events on the widget's view so the
 * widget's own gesture detectors see them. Points are in the view's pixels; a missing point is
 * the view's centre. Swipe directions: 1 left, 2 right, 3 up, 4 down.
 */
public final class GestureHelper {
    private static final Object lock = new Object();
    // Finger spacing and travel distances in pixels.
    private static final float FINGER_GAP = 40f;
    private static final float SWIPE_DISTANCE = 300f;
    private static final float PINCH_SPAN = 200f;

    private GestureHelper() {
    }

    public static void tap(Object[] path, final Double[] point, final int fingers, final int taps) {
        run(path, new Action() {
            public void perform(View view) {
                float[] at = pointOf(view, point);
                for (int i = 0; i < Math.max(taps, 1); i++) {
                    long down = SystemClock.uptimeMillis();
                    press(view, down, at, fingers);
                    release(view, down, down + 50, at, fingers);
                }
            }
        });
    }

    public static void swipe(Object[] path, final Double[] point, final int fingers, final int direction) {
        run(path, new Action() {
            public void perform(View view) {
                float[] from = pointOf(view, point);
                float dx = direction == 1 ? -SWIPE_DISTANCE : direction == 2 ? SWIPE_DISTANCE : 0;
                float dy = direction == 3 ? -SWIPE_DISTANCE : direction == 4 ? SWIPE_DISTANCE : 0;
                long down = SystemClock.uptimeMillis();
                press(view, down, from, fingers);
                // Five moves over 100 ms: fast enough for a fling.
                float[] at = from;
                for (int i = 1; i <= 5; i++) {
                    at = new float[]{from[0] + dx * i / 5, from[1] + dy * i / 5};
                    move(view, down, down + 20 * i, at, fingers);
                }
                release(view, down, down + 100, at, fingers);
            }
        });
    }

    public static void longPress(Object[] path, final Double[] point) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(path);
        final long[] down = new long[1];
        final float[][] at = new float[1][];
        onUiThread(new Runnable() {
            public void run() {
                View view = widget.getWidget();
                at[0] = pointOf(view, point);
                down[0] = SystemClock.uptimeMillis();
                press(view, down[0], at[0], 1);
            }
        });
        // The detectors time a long press on the clock, so the finger really stays down.
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 200);
        onUiThread(new Runnable() {
            public void run() {
                release(widget.getWidget(), down[0], SystemClock.uptimeMillis(), at[0], 1);
            }
        });
    }

    /** begin, steps and end carry "point" (the pinch centre) and "scale" (span relative to the start). */
    public static void pinch(Object[] path, final LuaTable begin, final Vector steps, final LuaTable end) {
        run(path, new Action() {
            public void perform(View view) {
                float[] centre = pointOf(view, begin);
                long down = SystemClock.uptimeMillis();
                long time = down;
                press(view, down, pinchPoints(centre, scaleOf(begin)), 2);
                for (int i = 0; i < steps.size(); i++) {
                    centre = pointOf(view, steps.get(i), centre);
                    move(view, down, time += 20, pinchPoints(centre, scaleOf(steps.get(i))), 2);
                }
                centre = pointOf(view, end, centre);
                float[] last = pinchPoints(centre, scaleOf(end));
                move(view, down, time += 20, last, 2);
                release(view, down, time + 20, last, 2);
            }
        });
    }

    /** The fingers start at begin's point and move through each step's point (or begin + its "translation"). */
    public static void pan(Object[] path, final LuaTable begin, final Vector steps, final LuaTable end, final int fingers) {
        run(path, new Action() {
            public void perform(View view) {
                float[] start = pointOf(view, begin);
                long down = SystemClock.uptimeMillis();
                long time = down;
                press(view, down, start, fingers);
                float[] at = start;
                for (int i = 0; i < steps.size(); i++) {
                    at = panPoint(view, steps.get(i), start, at);
                    move(view, down, time += 20, at, fingers);
                }
                at = panPoint(view, end, start, at);
                move(view, down, time += 20, at, fingers);
                release(view, down, time + 20, at, fingers);
            }
        });
    }

    private interface Action {
        void perform(View view);
    }

    private static void run(Object[] path, final Action action) {
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(path);
        onUiThread(new Runnable() {
            public void run() {
                View view = widget.getWidget();
                if (view == null) {
                    throw new LuaError(100, "Error", "widget is not shown");
                }
                action.perform(view);
            }
        });
    }

    // Runs the task on the UI thread and blocks until it is done; its failure is rethrown here.
    private static void onUiThread(final Runnable task) {
        final RuntimeException[] failure = new RuntimeException[1];
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            try {
                                task.run();
                            } catch (RuntimeException e) {
                                failure[0] = e;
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
        }
        if (failure[0] instanceof LuaError) {
            throw failure[0];
        } else if (failure[0] != null) {
            throw new LuaError(100, "Error", failure[0].toString());
        }
    }

    private static float[] pointOf(View view, Double[] point) {
        if (point != null && point[0] != null && point[1] != null) {
            return new float[]{point[0].floatValue(), point[1].floatValue()};
        }
        return new float[]{view.getWidth() / 2f, view.getHeight() / 2f};
    }

    private static float[] pointOf(View view, LuaTable table) {
        return pointOf(view, table, pointOf(view, (Double[]) null));
    }

    private static float[] pointOf(View view, Object step, float[] fallback) {
        if (step instanceof LuaTable) {
            Object point = ((LuaTable) step).getTable("point");
            Vector list = point instanceof LuaTable ? ((LuaTable) point).list : ((LuaTable) step).list;
            if (list != null && list.size() >= 2 && list.get(0) instanceof Double && list.get(1) instanceof Double) {
                return new float[]{((Double) list.get(0)).floatValue(), ((Double) list.get(1)).floatValue()};
            }
        }
        return fallback;
    }

    private static float[] panPoint(View view, Object step, float[] start, float[] current) {
        if (step instanceof LuaTable) {
            Object translation = ((LuaTable) step).getTable("translation");
            if (translation instanceof LuaTable && ((LuaTable) translation).list.size() >= 2) {
                Vector t = ((LuaTable) translation).list;
                return new float[]{start[0] + ((Double) t.get(0)).floatValue(), start[1] + ((Double) t.get(1)).floatValue()};
            }
        }
        return pointOf(view, step, current);
    }

    private static float scaleOf(Object step) {
        if (step instanceof LuaTable) {
            Object scale = ((LuaTable) step).getTable("scale");
            if (scale instanceof Double) {
                return ((Double) scale).floatValue();
            }
        }
        return 1f;
    }

    // Two finger points either side of the centre, PINCH_SPAN * scale apart.
    private static float[] pinchPoints(float[] centre, float scale) {
        float half = PINCH_SPAN * scale / 2f;
        return new float[]{centre[0] - half, centre[1], centre[0] + half, centre[1]};
    }

    // Pointer coordinates: either one x,y per finger (pinch) or fingers side by side from one point.
    private static MotionEvent.PointerCoords[] coords(float[] at, int count) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            if (at.length >= 2 * count && count > 1) {
                coords[i].x = at[2 * i];
                coords[i].y = at[2 * i + 1];
            } else {
                coords[i].x = at[0] + i * FINGER_GAP;
                coords[i].y = at[1];
            }
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        return coords;
    }

    private static void send(View view, long down, long time, int action, float[] at, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        MotionEvent event = MotionEvent.obtain(down, time, action, count, props, coords(at, count), 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The first finger goes down, then each further one.
    private static void press(View view, long down, float[] at, int fingers) {
        int count = Math.max(fingers, 1);
        send(view, down, down, MotionEvent.ACTION_DOWN, at, 1);
        for (int i = 1; i < count; i++) {
            send(view, down, down, MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at, i + 1);
        }
    }

    private static void move(View view, long down, long time, float[] at, int fingers) {
        send(view, down, time, MotionEvent.ACTION_MOVE, at, Math.max(fingers, 1));
    }

    // The extra fingers lift first, the first finger last.
    private static void release(View view, long down, long time, float[] at, int fingers) {
        for (int i = Math.max(fingers, 1) - 1; i > 0; i--) {
            send(view, down, time, MotionEvent.ACTION_POINTER_UP | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at, i + 1);
        }
        send(view, down, time, MotionEvent.ACTION_UP, at, 1);
    }
}
