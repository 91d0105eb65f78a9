/*
 * Reads widget state for automation by handing the work to another thread and blocking the caller
 * until that thread answers. getWidgetProperty reads view properties on the main thread, while
 * getPropertyFromJs and findWidgetsByFilter post tasks to the JS task queue that call the JS
 * functions _getProperty and _getWidgetsByFilter. All three use queryLock the same way. The caller
 * holds it while posting, and wait() then releases it, so the posted task cannot enter its own
 * synchronized block and notify before the caller is waiting. Failures travel back through
 * one-slot arrays and are raised on the caller's thread as LuaError. The code is 200 unless the JS
 * result carries its own code.
 */
package automation;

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

public final class AutomationWidgetQuery {
    /**
     * Taken by the caller around posting and waiting, and by the posted task around its work and
     * notify, so each notify lands after the matching wait has begun.
     */
    private static final Object queryLock = new Object();

	/*
     * Method Name: getWidgetProperty Parameters: widgetPath -- access the widget object using its path widgetProperty -- the
     * name of the view property to read Description: This method reads the property from the view of the widget with the known path of
     * the widget on the UI thread.
     */
    public static Object[] getWidgetProperty(String[] widgetPath, final String widgetProperty) {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        // Looked up on the calling thread. If it is null, getViewForAutomation throws inside the
        // task, and that exception comes back as a LuaError with code 200.
        final LuaWidget widget = AutomationUtil.findWidget(widgetPath);
        try {
            synchronized (queryLock) {
                // The task blocks on queryLock until the caller's wait() below releases it.
                KonyMain.runOnMainThread(new Runnable() {
                    public final void run() {
                        synchronized (queryLock) {
                            try {
                            // A property name that matches no branch leaves result[0] null, and
                            // that null is returned without an error.
                            View view = widget.getViewForAutomation();
                            // compares the type of widget property
                            if (widgetProperty.equals("isVisible")) {
                                result[0] = view.isShown();
                            } else if (widgetProperty.equals("isEnabled")) {
                                result[0] = view.isEnabled();
                            } else if (widgetProperty.equals("isOffScreen")) {
                                int location[] = new int[2];
                                view.getLocationOnScreen(location);
                                int x = location[0];
                                int y = location[1];
                                int width = view.getMeasuredWidth();
                                int height = view.getMeasuredHeight();
                                // Off screen means the view ends left of or above the origin, or
                                // starts past the screen size. For example, x = -300 with width
                                // 200 gives -100 < 0, so the result is true.
                                if (x + width < 0 || y + height < 0 || x > AutomationUtil.screenWidth
                                        || y > AutomationUtil.screenHeight) {
                                    result[0] = true;
                                } else {
                                    result[0] = false;
                                }
                            } else if (widgetProperty.equals("actualHeight")) {
                                result[0] = view.getMeasuredHeight();
                            } else if (widgetProperty.equals("actualWidth")) {
                                result[0] = view.getMeasuredWidth();
                            } else if (widgetProperty.equals("padding")) {
                                // The padding comes back as a list in the order left, top, right,
                                // bottom.
                                LuaTable table = new LuaTable();
                                int left = view.getPaddingLeft();
                                table.add(left);
                                int top = view.getPaddingTop();
                                table.add(top);
                                int right = view.getPaddingRight();
                                table.add(right);
                                int bottom = view.getPaddingBottom();
                                table.add(bottom);
                                result[0] = table;
                            } else if (widgetProperty.equals("automationId")) {
                                result[0] = view.getId();
                            } else if (widgetProperty.equals("opacity")) {
                                result[0] = view.getAlpha();
                            }
                            } catch (Exception e) {
                                failure[0] = e;
                            } finally {
                            // Notifying in finally wakes the caller even when the read throws;
                            // otherwise the caller would wait indefinitely.
                            queryLock.notify();
                            }
                        }

                    }
                });
                // Releases queryLock so the main-thread task can run. After waking, either result
                // or failure has been filled.
                queryLock.wait();
                if (failure[0] != null) {
                    // A failure caught on the main thread is rethrown here, and the catch below
                    // wraps it in LuaError 200.
                    throw failure[0];
                }
            }
        } catch (InterruptedException e) {
            // On interrupt, the result array is returned as it stands, possibly holding null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        return result;
    }

    /*
     * Method Name: getPropertyFromJs Parameters: widgetPath -- access the widget object using its path propertyName -- This parameter
     * decides which property we are using Description: This method tries to get properties from the widgets with the known path of the
     * widget through the JS function _getProperty.
     */
    public static Object[] getPropertyFromJs(String[] widgetPath, String propertyName) {
        final Object[] result = new Object[1];
        try {
            synchronized (queryLock) {
                KonyMain.getJSTaskQueue().post(new Runnable() {
                    public final void run() {
                        synchronized (queryLock) {
                            Function fn = KonyMain.getVM().getFunction("_getProperty");
                            if (fn != null) {
                                try {
                                    // The path array is converted to a script table and passed
                                    // with the property name. Only the first value the JS function
                                    // returns is kept.
                                    Object[] temp = fn.invoke(fn.getJSCallback(),new Object[] { LuaTableUtil.fromArray((Object[]) widgetPath), propertyName }, 0);
                                    if (temp != null && temp.length > 0) {
                                        result[0] = temp[0];
                                    }
                                } catch (Exception e) {
                                    // A JS failure is only logged here, so the caller receives a
                                    // null result rather than an error.
                                    KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                                    queryLock.notify();                                                    
                                }
                            }
                            // Also reached when _getProperty is undefined, in which case the
                            // caller wakes with a null result.
                            queryLock.notify();
                        }
                    }
                });

                queryLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if(result[0] instanceof LuaTable){
            LuaTable temp = (LuaTable)result[0];
            // A table whose exceptionType is "Jasmine" is an error report from JS. Its errorCode
            // arrives as a Double and is truncated to int for the LuaError, together with
            // errorMsg.
            if(temp.getTable("exceptionType")!=LuaNil.nil && temp.getTable("exceptionType").toString().equals("Jasmine")){
                double errorCode = (Double) temp.getTable("errorCode");
                throw new LuaError((int)errorCode, "Jasmine Exception", temp.getTable("errorMsg").toString());
            }
        }
        return result;
    }
    
    /*
     * Returns the path tables of the widgets matched by the JS function _getWidgetsByFilter.
     */
        public static Object[] findWidgetsByFilter(final Object objFilterProp, final Object objFilterType, final Object objFilterValue){
        final Object[] result = new Object[1];
        try {
            synchronized (queryLock) {
                KonyMain.getJSTaskQueue().post(new Runnable() {
                    public final void run() {
                        synchronized (queryLock) {
                            Function fn = KonyMain.getVM().getFunction("_getWidgetsByFilter");
                            if (fn != null) {
                                try{
                                Object[] temp = fn.invoke(fn.getJSCallback(),new Object[] { objFilterProp, objFilterType, objFilterValue }, 0);
                                if (temp != null && temp.length > 0) {
                                    result[0] = temp[0];
                                    }
                                }catch(Exception e){
                                KonyApplication.getKonyLoggerInstance().log(2, "AutomationThread", Log.getStackTraceString(e));
                                // The exception object itself is stored as the result, which lets
                                // the caller tell a failure apart from a normal answer and raise
                                // LuaError 200.
                                result[0] = e;
                                queryLock.notify();   
                                }    
                            }
                            queryLock.notify();
                        }
                    }
                });
                
                queryLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if(result[0] instanceof Exception){
            throw new LuaError(200, "Jasmine Exception", result[0].toString());
        }
        if(result[0] instanceof LuaTable){
            LuaTable temp = (LuaTable)result[0];
            if(temp.getTable("exceptionType")!=LuaNil.nil && temp.getTable("exceptionType").toString().equals("Jasmine")){
            double errorCode = (Double) temp.getTable("errorCode");
            throw new LuaError((int)errorCode, "Jasmine Exception", temp.getTable("errorMsg").toString());
            }    
        }
        // After the error checks, the result is cast to a table whose list part holds the matches.
        LuaTable temp = (LuaTable)result[0];
        Vector<?> vecTemp = temp.list;
        LuaTable widgetPaths = new LuaTable(vecTemp.size(),0);
        for(int i = 0;i<vecTemp.size();i++){
            // Only LuaWidget entries are converted into path tables, so other entries are dropped
            // and the output can be shorter than the list it was sized from.
            if(vecTemp.get(i) instanceof LuaWidget)
                widgetPaths.add(AutomationUtil.getWidgetPathTable((LuaWidget)vecTemp.get(i)));
   
        }
        // The single slot is reused to return the table of paths.
        result[0] = widgetPaths;
        return result;
    }
        
        
}
