/*
 * Drives scrolling and scroll-state queries on app widgets from a calling thread by doing the view
 * work on the main UI thread and blocking until it is done. Each public entry point resolves its
 * widget from a path through WidgetPathUtil, takes uiLock, posts a Runnable and waits on that
 * lock; the Runnable takes the same lock, does its work and calls notify to release the caller.
 * Offsets go to the container when it is an ab or an hp, or to the scroll view a WidgetHolder
 * exposes. sendMoveEvents is also used by SwipeDispatcher to inject touch moves.
 */
package automation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ab;
import com.solvavo.api.ui.hp;
import com.solvavo.api.ui.lf;
import com.solvavo.api.ui.or;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class ScrollAutomation {
    /**
     * Shared by all four entry points, so only one posted UI job and its waiting caller hand off
     * through this monitor at a time.
     */
    private static final Object uiLock = new Object();

    /**
     * Scrolls the widget at widgetPath by the offset of each path vertex from the one before it (the
     * first from startCoords), then by endCoords minus the last vertex. Each vertex is a LuaTable
     * whose list holds x and y as Doubles. The call blocks until the UI thread has done the work.
     */
    public static void scrollAlongPath(Object[] widgetPath,float[] startCoords, Vector pathVertices, float[] endCoords) {
        // Resolved on the calling thread and outside the try, so a failure here propagates as
        // thrown rather than as a LuaError.
        final LuaWidget luaWidget = WidgetPathUtil.findWidget(widgetPath);
        try {
            // The caller holds the lock while posting; wait below releases it, which lets the
            // Runnable enter its own synchronized block and notify.
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // Default target is the automation view; lf and or widgets swap in an
                            // inner view that holds the scrollable content.
                            View container = luaWidget.getViewForAutomation();
                            if(luaWidget instanceof lf){
                                com.solvavo.api.ui.cb form = (com.solvavo.api.ui.cb) luaWidget.getViewForAutomation();
                                container = form.ih();
                            }else if(luaWidget instanceof or){
                                or segmentView = (or) luaWidget;
                                container = segmentView.oR().Kk;
                            }
                            // Offsets are relative, so each step scrolls by the difference from
                            // the previous point. Example: start (0,0), vertices (10,50) and
                            // (10,120), end (10,200) give scrolls of (10,50), (0,70) and (0,80).
                            float prevX = startCoords[0];
                            float prevY = startCoords[1];
                            // Scroll by the offset of each path point from the previous point
                            for (int i = 0; i < pathVertices.size(); i++) {
                                // Each vertex must be a LuaTable whose first two list entries are
                                // Doubles; any other shape throws a cast exception on the UI
                                // thread.
                                Vector coords = ((LuaTable) pathVertices.get(i)).list;
                                float curX = ((Double) coords.get(0)).floatValue();
                                float curY = ((Double) coords.get(1)).floatValue();
                                // The int casts truncate toward zero, so a fractional offset such
                                // as 2.7 scrolls by 2. A container of any other type is not
                                // scrolled at all.
                                if(container instanceof ab){
                                    ((ab)container).tF = true;
                                    ((ab)container).i((int)(curX - prevX), (int)(curY - prevY));
                                }else if(container instanceof  hp) {
                                    ((hp) container).smoothScrollBy((int) (curX - prevX), (int) (curY - prevY));
                                }
                                else if(container instanceof WidgetHolder) {
                                    View scrollView = ((WidgetHolder) container).getScrollView();
                                    if(scrollView instanceof ab){
                                        ((ab)scrollView).tF = true;
                                        ((ab)scrollView).i((int)(curX - prevX), (int)(curY - prevY));
                                    }else if (scrollView instanceof hp) {
                                        ((hp) scrollView).smoothScrollBy((int) (curX - prevX), (int) (curY - prevY));
                                    }
                                }
                                // Tracking the vertex itself, not the scrolled amount, keeps
                                // truncation from accumulating across steps.
                                prevX = curX;
                                prevY = curY;
                            }
                            // The final leg runs even when pathVertices is empty, in which case it
                            // is simply endCoords minus startCoords.
                            if(container instanceof ab){
                                ((ab)container).tF = true;
                                ((ab)container).i((int)(endCoords[0] - prevX), (int)(endCoords[1] - prevY));
                            }else if(container instanceof  hp) {
                                ((hp) container).smoothScrollBy((int) (endCoords[0] - prevX), (int) (endCoords[1] - prevY));
                            }else if(container instanceof WidgetHolder) {
                                View scrollView = ((WidgetHolder) container).getScrollView();
                                if(scrollView instanceof ab){
                                    ((ab)scrollView).tF = true;
                                    ((ab)scrollView).i((int)(endCoords[0] - prevX), (int)(endCoords[1] - prevY));
                                }else if (scrollView instanceof hp) {
                                    ((hp) scrollView).smoothScrollBy((int) (endCoords[0] - prevX), (int) (endCoords[1] - prevY));
                                }
                            }
                            // Wakes the caller blocked in uiLock.wait once all scroll calls have
                            // been issued; the smooth scrolls themselves may still be animating.
                            uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only printed, and the method returns normally.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception from the calling side is wrapped as a LuaError with code 200 and
            // the original exception text.
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Scrolls the widget one fixed step of 100 pixels in the given direction, blocking until the
     * UI thread has issued the scroll.
     */
    public static void scrollInDirection(Object[] widgetPath, int direction) {
        final LuaWidget luaWidget = WidgetPathUtil.findWidget(widgetPath);

        try {
            synchronized (uiLock) {

                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            View container = luaWidget.getWidget();

                            // When the widget's view is a cb, the scrollable inner view from ih is
                            // used instead.
                            container = (container instanceof com.solvavo.api.ui.cb) ? ((com.solvavo.api.ui.cb)luaWidget.getViewForAutomation()).ih() : container;

                            int scrollX = 0, scrollY = 0;

                            // Codes are 1 up, 2 down, 3 left, 4 right; any other value leaves both
                            // offsets zero, so the scroll call moves nothing.
                            if(direction == 2)         // DOWN
                                scrollY = 100;
                            else if(direction == 1)    // UP
                                scrollY = -100;
                            else if(direction == 3)    // LEFT
                                scrollX = -100;
                            else if(direction == 4)    // RIGHT
                                scrollX = 100;

                            if(container instanceof ab){
                                ((ab)container).tF = true;
                                ((ab)container).i(scrollX, scrollY);
                            }else if(container instanceof hp)
                                ((hp)container).smoothScrollBy(scrollX, scrollY);
                            else if(container instanceof WidgetHolder) {
                                View view = ((WidgetHolder)container).getScrollView();
                                if(view instanceof ab){
                                    ((ab)view).tF = true;
                                    ((ab)view).i(scrollX, scrollY);
                                }else if(view instanceof hp)
                                    ((hp)view).smoothScrollBy(scrollX, scrollY);
                            }

                            uiLock.notify();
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
     * Reports on the UI thread whether the widget's scrollable view has room to move in the
     * direction, using the same codes as scrollInDirection. The answer is returned as a
     * one-element array holding a Boolean.
     */
    public static Object[] canScrollInDirection(Object[] widgetPath, int direction) {
        // An array lets the anonymous Runnable write a result the caller can read after the wait.
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = WidgetPathUtil.findWidget(widgetPath);

        try {
            synchronized (uiLock) {

                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            View container = luaWidget.getWidget();

                            // Unlike scrollInDirection, a WidgetHolder is unwrapped here before
                            // the type test, so only an ab or hp view can report true.
                            container = (container instanceof com.solvavo.api.ui.cb) ? ((com.solvavo.api.ui.cb)luaWidget.getViewForAutomation()).ih()
                                    : (container instanceof WidgetHolder) ? ((WidgetHolder)container).getScrollView() : container;

                            // Defaults to false, so any other view type, or a container with no
                            // child, answers not scrollable.
                            result[0] = false;
                            ViewGroup parent = null;

                            if(container instanceof ab)
                                parent =  (ab) container;
                            else if(container instanceof  hp)
                                parent =  (hp) container;

                            if(parent != null && parent.getChildCount() > 0) {
                                int scrollX = parent.getScrollX();
                                int scrollY = parent.getScrollY();

                                // This reads the size of the first child only, so the scrollable
                                // content is expected to be a single child. A container with no
                                // child is reported as not scrollable.
                                int heightDiff = parent.getChildAt(0).getMeasuredHeight();
                                int vcHeight = parent.getMeasuredHeight();

                                int widthDiff = parent.getChildAt(0).getMeasuredWidth();
                                int vcWidth = parent.getMeasuredWidth();

                                // Down is possible while the bottom edge of the visible area is
                                // above the content's bottom; for example a view 500 high scrolled
                                // to 300 over content 1000 high gives 800 < 1000, so true. Up and
                                // left only need a positive scroll offset.
                                if(direction == 2 && ((vcHeight + scrollY) < heightDiff))
                                    result[0] = true;
                                else if(direction == 1 && (scrollY > 0))
                                    result[0] = true;
                                else if(direction == 3 && (scrollX > 0))
                                    result[0] = true;
                                else if(direction == 4 && ((vcWidth + scrollX) < widthDiff))
                                    result[0] = true;
                            }

                            uiLock.notify();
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
        // If the wait was interrupted, result[0] may still be null because the Runnable had not
        // run yet.
        return result;
    }

    /**
     * Brings the widget at widgetPath into view by asking each container in its chain to scroll to
     * the next one.
     */
    public static void attachWidgetChain(Object[] widgetPath) {
        final LuaWidget leafwidget = WidgetPathUtil.findWidget(widgetPath);
        // The chain is computed on the calling thread; its adjacent pairs drive the loop on the UI
        // thread.
        final ArrayList widgetPath2 = WidgetPathUtil.getWidgetPath(leafwidget);
        try {
            synchronized (uiLock) {

                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (uiLock) {
                            // Stopping one short of the end keeps i + 1 in range; a chain of zero
                            // or one widgets does nothing.
                            for (int i = 0 ; i < widgetPath2.size() - 1 ; i++) {
                                if(widgetPath2.get(i) instanceof lf) {
                                    com.solvavo.api.ui.cb form = (com.solvavo.api.ui.cb) ((LuaWidget)widgetPath2.get(i)).getViewForAutomation();
                                    ViewGroup layout = form.ii();
                                    // An lf container scrolls through its KonyEventTypes layout
                                    // when it has one, and falls back to aa with the next widget
                                    // otherwise.
                                    if(layout instanceof KonyEventTypes) {
                                        ((KonyEventTypes)layout).scrollToChild(((LuaWidget)widgetPath2.get(i+1)).getWidget(), true);
                                    } else {
                                        ((lf) widgetPath2.get(i)).aa(widgetPath2.get(i + 1));
                                    }
                                }
                                else if(widgetPath2.get(i) instanceof WidgetGroup)
                                    ((WidgetGroup)widgetPath2.get(i)).scrollToChild(widgetPath2.get(i+1), true);
                            }
                            uiLock.notify();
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
     * Dispatches a single ACTION_MOVE to target that lands on (newX, newY), stamped with downTime
     * so it joins the gesture begun by that ACTION_DOWN.
     */
    public static void sendMoveEvents(View target, float curX, float curY, float newX, float newY, int numSteps, long downTime) {
        // Dividing by 1 makes each step the whole offset, so the move jumps straight to the new
        // point.
        float stepX = (newX - curX) / 1.0F;
        float stepY = (newY - curY) / 1.0F;
        // A zero offset sends nothing, so repeated points add no duplicate move events.
        if (stepX == 0 && stepY == 0) {
            return;
        } else {
            // The loop body runs exactly once.
            for (int i = 0; i <= 0; i++) {
                curX += stepX;
                curY += stepY;
                MotionEvent move = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, curX, curY, 0);
                target.dispatchTouchEvent(move);
            }
        }
    }
}
