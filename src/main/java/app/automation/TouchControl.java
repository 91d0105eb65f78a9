/*
 * Synthesizes touch input for automation. performGesture resolves a widget from its arguments and
 * posts a runnable to the main thread. That runnable dispatches a down event, moves through each
 * path point and the end point, then sends an up event, and the caller blocks on dispatchLock
 * until it notifies. tap sends a down and an up at one point straight to the given view, on the
 * calling thread.
 */
package app.automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class TouchControl {
    /**
     * Pairs the caller's wait below with the posted runnable's notify.
     */
    private static final Object dispatchLock = new Object();

    public static void performGesture(Object[] args, float[] startPoint, Vector path, float[] endPoint) {
        final LuaWidget luaWidget = ArgumentParser.resolveWidgetPath(args);

        try {
            // Holding the lock before posting means the runnable cannot enter its block and notify
            // until wait has released the monitor, so the wake-up is not lost.
            synchronized (dispatchLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (dispatchLock) {
                            View view = luaWidget.getWidget();

                            float startX = startPoint[0];
                            float startY = startPoint[1];

                            // All events share this down time, which ties them into one gesture.
                            long time = SystemClock.uptimeMillis();
                            MotionEvent start = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, startX, startY, 0);
                            view.dispatchTouchEvent(start);

                            for (int i = 0; i < path.size(); i++) {
                                LuaTable target = (LuaTable) path.get(i);
                                Vector targetCoordinates = target.list;

                                float targetX = ((Double) targetCoordinates.get(0)).floatValue();
                                float targetY = ((Double) targetCoordinates.get(1)).floatValue();

                                automation.ViewGestures.dispatchMoveEvents(view, startX, startY, targetX, targetY, 1, time);

                                // Each move starts where the last one ended: start (10,10), path
                                // [(50,10)] and end (50,90) move to (50,10), then to (50,90), and
                                // lift there.
                                startX = targetX;
                                startY = targetY;
                            }

                            float lastX = endPoint[0];
                            float lastY = endPoint[1];

                            automation.ViewGestures.dispatchMoveEvents(view, startX, startY, lastX, lastY, 1, time);

                            MotionEvent end = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lastX, lastY, 0);
                            view.dispatchTouchEvent(end);

                            dispatchLock.notify();
                        }
                    }
                });

                // Block the caller until the gesture has been dispatched on the UI thread
                dispatchLock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only printed; performGesture then returns normally.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure is printed and rethrown as a LuaError with code 100 and the
            // exception's text.
            throw new LuaError(100, "Error", e.toString());
        }
    }

    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();

        MotionEvent down = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);

        MotionEvent up = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
    }
}
