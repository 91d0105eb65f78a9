/*
 * Reads widget state for automation by handing work to another thread and blocking until it
 * signals. View properties are read on the main thread through KonyMain.runOnMainThread. Property
 * lookups and filter searches run on the JS task queue by calling the JS functions _getProperty
 * and _getWidgetsByFilter. All three methods share one monitor. The caller holds it while posting
 * and releases it only in wait, so the task's notify cannot come before the wait. JS results
 * shaped as a table with exceptionType "Jasmine" are turned into a LuaError carrying that table's
 * errorCode and errorMsg.
 */
package app.automation;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class WidgetAutomation {

    /**
     * Shared by all three methods. While one caller is posting, others block on entry, and the
     * posted task cannot enter its own synchronized block until the caller is inside wait.
     */
    private static final Object lock = new Object();

    /**
     * Reads a property of the widget's view and waits for the result.
     */
    public static Object[] getViewProperty(Object[] widgetPathArray, String property) {
        // Supported names are isVisible, isEnabled, isOffScreen, actualHeight, actualWidth,
        // padding, automationId and opacity. Any other name leaves the single slot null.
        Object[] DoneReading = new Object[1];
        final Exception[] failure = new Exception[1];
        final LuaWidget widget;
        // Resolved on the calling thread before posting, so a bad path throws LuaError 201 or 203
        // without touching the main thread.
        widget = WidgetUtil.findWidget(widgetPathArray);
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            try {
                            View viewForAutomation = widget.getViewForAutomation();
                            if (property.equals("isVisible")) {
                                DoneReading[0] = viewForAutomation.isShown();

                            }else if (property.equals("isEnabled")) {
                                DoneReading[0] = viewForAutomation.isEnabled();

                            }else if (property.equals("isOffScreen")) {

                                // Off screen means wholly outside the screen. With x = -300 and
                                // width 200 the right edge is at -100, which is below 0, so the
                                // result is true; with x = -100 the edge is at 100 and the result
                                // is false.
                                int[] location = new int[2];
                                viewForAutomation.getLocationOnScreen(location);

                                int x = location[0];
                                int y = location[1];

                                int w = viewForAutomation.getMeasuredWidth();
                                int h = viewForAutomation.getMeasuredHeight();

                                int left = x + w;
                                int top = y + h;
                                // screenWidth and screenHeight are the display metrics WidgetUtil
                                // read when it was initialized.
                                if ((left < 0 || top < 0 || x > WidgetUtil.screenWidth || y > WidgetUtil.screenHeight))
                                    DoneReading[0] = true;
                                else
                                    DoneReading[0] = false;


                            } else if (property.equals("actualHeight")) {
                                DoneReading[0] = viewForAutomation.getMeasuredHeight();

                            } else if (property.equals("actualWidth")) {
                                DoneReading[0] = viewForAutomation.getMeasuredWidth();

                            } else if (property.equals("padding")) {
                                // Values are added in left, top, right, bottom order.
                                LuaTable padding = new LuaTable();
                                padding.add(viewForAutomation.getPaddingLeft());
                                padding.add(viewForAutomation.getPaddingTop());
                                padding.add(viewForAutomation.getPaddingRight());
                                padding.add(viewForAutomation.getPaddingBottom());
                                DoneReading[0] = padding;

                            } else if (property.equals("automationId")) {
                                // This is the Android view id, an int, not a widget path.
                                DoneReading[0] = viewForAutomation.getId();
                            } else if (property.equals("opacity")) {
                                DoneReading[0] = viewForAutomation.getAlpha();
                            }
                            } catch (Exception e) {
                                // The exception is kept and rethrown on the calling thread after
                                // wait, where it is wrapped as LuaError 200.
                                failure[0] = e;
                            } finally {
                            // notify in finally wakes the caller even when reading the property
                            // failed.
                            lock.notify();
                            }
                        }
                    }
                });
                lock.wait();
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the method returns whatever the slot holds, possibly null.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200,
                    "Jasmine Exception", e.toString());
        }
        return DoneReading;
    }

    /**
     * Reads a property through the JS function _getProperty and waits for the result.
     */
    public static Object[] getPropertyFromJs(Object[] pathlist, final String propertyName) {
        // Stays null if _getProperty is not defined or its call throws; the caller is still woken
        // in both cases.
        Object[] res = new Object[1];
        try {
            synchronized (lock) {

                KonyMain.getJSTaskQueue().post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            Function function = KonyMain.getVM().getFunction("_getProperty");
                            if (function != null) {
                                try {
                                    // The path array is converted to a LuaTable before it is
                                    // passed to JS.
                                    Object[] obj = function.invoke(function.getJSCallback(),new Object[]{automation.LuaTableUtil.fromArray(pathlist),propertyName}, 0);
                                    if (obj != null && obj.length > 0) {
                                        res[0] = obj[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
                                    lock.notify();
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if(res[0]  instanceof LuaTable){
            LuaTable resTable = (LuaTable)res[0];
            // An error result is recognized by an exceptionType of "Jasmine". errorCode is cast to
            // Double, so it must arrive as a JS number.
            if((resTable.getTable("exceptionType") != LuaNil.nil) && (resTable.getTable("exceptionType").toString()).equals("Jasmine")){
                int errorCode = ((Double)resTable.getTable("errorCode")).intValue();
                String errorMsg = resTable.getTable("errorMsg").toString();
                throw new LuaError(errorCode, "Jasmine Exception", errorMsg);
            }
        }
        return res;
    }

    /**
     * Finds widgets matching a filter through the JS function _getWidgetsByFilter and returns their paths.
     */
    public static Object[] getWidgetsByFilter(Object widgetPathInArray, final Object filter, final Object propertyValue) {
        // Holds the JS result, or the exception thrown by the call, which is rethrown below as
        // LuaError 200.
        Object[] res = new Object[1];
        try {
            synchronized (lock) {
                KonyMain.getJSTaskQueue().post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            Function function = KonyMain.getVM().getFunction("_getWidgetsByFilter");
                            if (function != null) {
                                try {
                                    // Unlike getPropertyFromJs, the path is passed to JS as given,
                                    // not converted.
                                    Object[] obj = function.invoke(function.getJSCallback(),new Object[]{widgetPathInArray, filter, propertyValue}, 0);
                                    if (obj != null && obj.length > 0) {
                                        res[0] = obj[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread",Log.getStackTraceString(e));
                                    res[0] = e;
                                    lock.notify();
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if(res[0] instanceof Exception){
            throw new LuaError(200, "Jasmine Exception", res[0].toString());
        }
        if(res[0]  instanceof LuaTable){
            LuaTable resTable = (LuaTable)res[0];
            if((resTable.getTable("exceptionType") != LuaNil.nil) && (resTable.getTable("exceptionType").toString()).equals("Jasmine")){
                int errorCode = ((Double)resTable.getTable("errorCode")).intValue();
                String errorMsg = resTable.getTable("errorMsg").toString();
                throw new LuaError(errorCode, "Jasmine Exception", errorMsg);
            }
        }

        // The result is taken as a LuaTable whose list holds the matches. Only LuaWidget entries
        // become paths, so for a list of two widgets and one string the returned table has two
        // paths.
        Vector<Object> returnVector = ((LuaTable)res[0]).list;
        LuaTable returnLuaTable = new LuaTable(returnVector.size(), 0);
        for (int i = 0; i < returnVector.size(); i++) {
            if(returnVector.get(i) instanceof LuaWidget)
            {
                returnLuaTable.add(WidgetUtil.getWidgetPath((LuaWidget)returnVector.get(i)));
            }
        }
        res[0] = returnLuaTable;
        return res;
    }
}
