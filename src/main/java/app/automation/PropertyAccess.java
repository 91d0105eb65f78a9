/*
 * Reads widget properties for automation scripts. Each method resolves the path on the calling
 * thread through ArgumentParser.resolveWidgetPath, which can poll and throw LuaError. It then
 * posts the actual read to the main thread and blocks on uiLock until the runnable notifies.
 * Results come back as one-element arrays, and the shared lock carries the handoff between the
 * caller and the runnable.
 */
package app.automation;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PropertyAccess {
    private static final Object uiLock = new Object();

    // Reads a view property on the UI thread and blocks the caller until it is available.
    public static Object[] getViewProperty(Object[] widgetPath, final String propertyName) {
        // failure carries an exception from the main thread back to the caller, where it is
        // rethrown and wrapped in a LuaError.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(widgetPath);
        try {
            // Holding uiLock while posting means the runnable cannot take the lock and notify
            // until the wait below has released it.
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PropertyAccess.uiLock) {
                            try {
                            View widgetView = widget.getViewForAutomation();
                            // A property name that matches no branch leaves result[0] null.
                            if (propertyName.equals("isVisible")) {
                                result[0] = widgetView.isShown();
                            } else if (propertyName.equals("isEnabled")) {
                                result[0] = widgetView.isEnabled();
                            } else if (propertyName.equals("isOffScreen")) {
                                int[] locationOnScreen = new int[2];
                                widgetView.getLocationOnScreen(locationOnScreen);
                                int viewLeft = locationOnScreen[0];
                                int viewTop = locationOnScreen[1];
                                // Right and bottom add the measured size to the on-screen
                                // position. The view counts as off screen only when it lies wholly
                                // left of or above the origin, or starts past the screen width or
                                // height. With a 1080-pixel width, a view at left 1100 is off
                                // screen, while one at left -100 with width 200 is not.
                                int viewRight = widgetView.getMeasuredWidth() + viewLeft;
                                int viewBottom = widgetView.getMeasuredHeight() + viewTop;
                                if (viewRight < 0 || viewBottom < 0 || viewLeft > ArgumentParser.screenWidth || viewTop > ArgumentParser.screenHeight) {
                                    result[0] = true;
                                } else {
                                    result[0] = false;
                                }
                            } else if (propertyName.equals("actualHeight")) {
                                result[0] = widgetView.getMeasuredHeight();
                            } else if (propertyName.equals("actualWidth")) {
                                result[0] = widgetView.getMeasuredWidth();
                            } else if (propertyName.equals("padding")) {
                                LuaTable paddingTable = new LuaTable();
                                // The table order is left, top, right, bottom.
                                paddingTable.add(widgetView.getPaddingLeft());
                                paddingTable.add(widgetView.getPaddingTop());
                                paddingTable.add(widgetView.getPaddingRight());
                                paddingTable.add(widgetView.getPaddingBottom());
                                result[0] = paddingTable;
                            } else if (propertyName.equals("automationId")) {
                                result[0] = widgetView.getId();
                            } else if (propertyName.equals("opacity")) {
                                result[0] = widgetView.getAlpha();
                            }
                            } catch (Exception e) {
                                failure[0] = e;
                            } finally {
                            // Notifying in finally wakes the caller even when the read throws.
                            PropertyAccess.uiLock.notify();
                            }
                        }
                    }
                });
                uiLock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
        } catch (InterruptedException e) {
            // An interruption is only printed, and the array is returned with whatever was stored,
            // possibly null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(100, "Error", e.toString());
        }
        return result;
    }

    /**
     * Reads a named table of the widget on the main thread with the same lock handoff; exceptions
     * raised on the calling thread inside the try become a LuaError carrying the exception text.
     */
    public static Object[] getTableProperty(Object[] widgetPath, final String tableName) {
        final Object[] result = new Object[1];
        final LuaWidget widget = ArgumentParser.resolveWidgetPath(widgetPath);
        try {
            synchronized (uiLock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PropertyAccess.uiLock) {
                            result[0] = widget.getTable(tableName);
                            PropertyAccess.uiLock.notify();
                        }
                    }
                });
                uiLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(100, "Error", e.toString());
        }
        return result;
    }
}
