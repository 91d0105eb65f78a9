/*
 * Replays a drag on the widget's view on the main thread. It sends ACTION_DOWN at the start point,
 * calls AutomationUtil.swipe between each pair of consecutive points and finally to the end point,
 * and then sends ACTION_UP at the end point before setting actionDone. The coordinates go straight
 * into MotionEvent.obtain and dispatchTouchEvent, so they are relative to the view.
 */
package app.automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class TouchDragTask implements Runnable {
    private AutomationDriver owner;
    private LuaWidget widget;
    private float[] startPoint;
    private Vector pathPoints;
    private float[] endPoint;

    TouchDragTask(AutomationDriver owner, LuaWidget widget, float[] startPoint, Vector pathPoints, float[] endPoint) {
        this.owner = owner;
        this.widget = widget;
        this.startPoint = startPoint;
        this.pathPoints = pathPoints;
        this.endPoint = endPoint;
    }

    @Override
    public final void run() {
        View target = this.widget.getWidget();
        float x = this.startPoint[0];
        float y = this.startPoint[1];

        // A single down time is shared by every event, so the down, the moves and the up form one
        // gesture.
        long timestamp = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(
                timestamp,
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                x,
                y,
                0
        );
        target.dispatchTouchEvent(down);

        int idx = 0;
        while (idx < this.pathPoints.size()) {
            // Each path entry is a LuaTable whose list holds x and then y as Doubles. For example,
            // start (10,10), path [(50,10)] and end (100,10) swipe from 10 to 50 and then from 50
            // to 100 along x.
            LuaTable pt = (LuaTable) this.pathPoints.get(idx);
            float nextX = ((Double) pt.list.get(0)).floatValue();
            float nextY = ((Double) pt.list.get(1)).floatValue();
            AutomationUtil.swipe(target, x, y, nextX, nextY, 1, timestamp);
            x = nextX;
            y = nextY;
            idx++;
        }

        float endX = this.endPoint[0];
        float endY = this.endPoint[1];
        AutomationUtil.swipe(target, x, y, endX, endY, 1, timestamp);

        MotionEvent up = MotionEvent.obtain(
                timestamp,
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                endX,
                endY,
                0
        );
        target.dispatchTouchEvent(up);

        this.owner.actionDone = true;
    }
}
