/*
 * Plays a touch gesture on a widget's view from a calling thread by posting the dispatch to the UI
 * thread and blocking on uiLock until it finishes. swipeThroughPoints sends ACTION_DOWN at the
 * start, one ACTION_MOVE per path point and to the end point through
 * ScrollAutomation.sendMoveEvents, and ACTION_UP at the end, all sharing one down time. sendTap
 * dispatches a down and an up at one point directly.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class SwipeDispatcher {
    private static final Object uiLock = new Object();

    public static void swipeThroughPoints(Object[] widgetPath, float[] startCoords, Vector pathVertices, float[] endCoords) {
        final LuaWidget luaWidget = WidgetPathUtil.findWidget(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // The finally notifies even if dispatch throws, so the waiting caller
                            // is never left blocked by a failed gesture.
                            try {
                            View target;
                            target = luaWidget.getWidget();
                            // With null startCoords the gesture starts at (0,0).
                            float prevX =0,prevY =0;
                            long  downTime = SystemClock.uptimeMillis();
                            // ACTION_DOWN at first point
                            if(startCoords != null){
                                prevX = startCoords[0];
                                prevY = startCoords[1];
                            }
                            MotionEvent down = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, prevX, prevY, 0);
                            target.dispatchTouchEvent(down);

                            // Send move events for the drag portion
                            if(pathVertices != null) {
                                for (int i = 0; i < pathVertices.size(); i++) {
                                    // Each vertex must be a LuaTable whose list holds x and y as
                                    // Doubles.
                                    Vector<Double> coords = ((LuaTable) pathVertices.get(i)).list;
                                    float curX = coords.get(0).floatValue();
                                    float curY = coords.get(1).floatValue();

                                    //Create Move Events
                                    ScrollAutomation.sendMoveEvents(target, prevX, prevY, curX, curY, 1, downTime);

                                    prevX = curX;
                                    prevY = curY;
                                }
                                if( endCoords != null)
                                    ScrollAutomation.sendMoveEvents(target, prevX, prevY, endCoords[0], endCoords[1], 1, downTime);
                            }

                            // With null endCoords no ACTION_UP is sent, so the gesture is left
                            // down.
                            if(endCoords != null) {
                                prevX = endCoords[0];
                                prevY = endCoords[1];

                                // ACTION_UP at last point
                                MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, prevX, prevY, 0);
                                target.dispatchTouchEvent(up);
                            }
                            } finally {
                                uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Must be called on the UI thread because it dispatches directly; down and up share one down
     * time and carry no delay between them.
     */
    public static void sendTap(View target, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        target.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(up);
    }
}
