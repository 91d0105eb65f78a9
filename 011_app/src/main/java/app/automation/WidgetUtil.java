/*
 * Shared helpers for automation. resolveFromList and findWidget resolve widget paths to widgets,
 * findWidgetInternal and getFormId query the JS functions _getWidgetInstance and _getFormId, and
 * splitSegmentPath and flatRowIndex parse segment row paths like "seg[0,2]". Other helpers build a
 * widget's path back to its form and report whether automation modes are on. JS calls post a task
 * to KonyMain's JS queue while holding lock and block in wait until that task notifies. Holding
 * the lock while posting means the task can only notify once the caller is waiting.
 */
package app.automation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public final class WidgetUtil {

    private static final Object lock = new Object();
    /**
     * Screen size in pixels, set once when the class is initialized and used for the off-screen
     * check in WidgetAutomation.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Poll interval setting, changed through setWaitIntervalMs and read through getWaitIntervalMs.
     */
    private static int waitIntervalMs = 500;

    static {
        // Populate screen height and width from metrics.
        screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Uses the localized label resource when labelRes is non-zero, otherwise the non-localized
     * label.
     */
    public static String getAppName(Context context) {

        String name;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0) {
            name = applicationInfo.nonLocalizedLabel.toString();
        } else {
            name = context.getString(stringId);
        }
        return name;
    }

    public static void setWaitIntervalMs(int waitIntervalMs) {
        WidgetUtil.waitIntervalMs = waitIntervalMs;

    }


    public static int getWaitIntervalMs() {
        return waitIntervalMs;
    }

    /**
     * The argument must be a LuaTable; each list entry becomes its toString.
     */
    public static String[] toStringArray(Object inputWidgetPath) {
        Vector<Object> vectorWidgetPath = ((LuaTable) inputWidgetPath).list;
        String[] widgetPath = new String[vectorWidgetPath.size()];
        for (int i = 0; i < vectorWidgetPath.size(); i++) {
            widgetPath[i] = vectorWidgetPath.get(i).toString();
        }
        return widgetPath;
    }

    /**
     * A path starting with a ContainerWidget is walked one child name at a time, waiting without
     * limit for each child's view to be shown and attached. A path starting with a String is
     * resolved through JS, and any other first element gives LuaError 203. A null or empty path,
     * or a JS lookup that finds nothing, gives LuaError 201.
     */
    public static LuaWidget findWidget(Object[] pathlist) {
        LuaWidget widget = null;
        if (pathlist != null && pathlist.length > 0) {
            if (pathlist[0] instanceof ContainerWidget) {
                widget = (ContainerWidget) pathlist[0];
                for (int i = 1; i < pathlist.length; i++) {
                    widget = (LuaWidget) widget.getTable(pathlist[i]);
                    while (widget.getWidget() == null || !widget.getWidget().isShown() || !widget.getWidget().isAttachedToWindow()) {
                        try {
                            Thread.sleep(500);

                        } catch (InterruptedException e) {
                            // The interrupted status is restored before the error is thrown, so
                            // callers further up still see the interrupt.
                            Thread.currentThread().interrupt();
                            throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
                        }

                    }
                }

            } else if (pathlist[0] instanceof String) {
                widget = (LuaWidget) findWidgetInternal(pathlist);
            } else {
                throw new LuaError(203, "Jasmine Exception", "Invalid type of argument");
            }
        }
        if (widget == null) {
            throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
        }

        return widget;
    }


    /**
     * Copies the list into an array and resolves it through JS, like a String path passed to
     * findWidget.
     */
    public static Object findWidgetFromList(ArrayList<Object> pathList) {
        Object[] newPathArray = pathList.toArray(new Object[pathList.size()]);
        return findWidgetInternal(newPathArray);
    }


    /**
     * Returns the widget found by _getWidgetInstance, or null if the function is missing, throws,
     * or returns neither a widget nor a table. A table result is read as errorCode and errorMsg
     * and thrown as LuaError with that code.
     */
    private static Object findWidgetInternal(final Object[] pathlist) {
        Object[] res = new Object[1];
        try {
            synchronized (lock) {

                KonyMain.getJSTaskQueue().post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            Function function = KonyMain.getVM().getFunction("_getWidgetInstance");
                            if (function != null) {
                                try {
                                    // The path is converted to a LuaTable before it is passed to
                                    // JS.
                                    Object[] obj = function.invoke(function.getJSCallback(),new Object[]{automation.LuaTableUtil.fromArray(pathlist)}, 0);
                                    if (obj != null && obj.length > 0) {
                                        res[0] = obj[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil",Log.getStackTraceString(e));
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
        }
        if (res[0] instanceof LuaWidget)
            return res[0];
        else if (res[0] instanceof LuaTable) {
            LuaTable resTable = (LuaTable) res[0];
            int errorCode = ((Double) resTable.getTable("errorCode")).intValue();
            String errorMsg = resTable.getTable("errorMsg").toString();
            throw new LuaError(errorCode, "Jasmine Exception", errorMsg);
        }
        return null;
    }

    /**
     * Returns the raw first result of _getFormId, or null if the function is missing, throws, or
     * returns nothing.
     */
    public static Object getFormId(final String widgetId) {
        Object[] res = new Object[1];
        try {
            synchronized (lock) {

                KonyMain.getJSTaskQueue().post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (lock) {
                            Function function = KonyMain.getVM().getFunction("_getFormId");
                            if (function != null) {
                                try {
                                    Object[] obj = function.invoke(function.getJSCallback(),new Object[]{widgetId}, 0);
                                    if (obj != null && obj.length > 0) {
                                        res[0] = obj[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil",Log.getStackTraceString(e));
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
        }
        return res[0];
    }

    /**
     * Returns the index of the first element containing "[", e.g. 1 for {"frm","seg[0,2]","lbl"},
     * or -1 if there is none.
     */
    public static int indexOfSegmentMarker(String[] widgetPath) {
        for (int i = 0; i < widgetPath.length; i++) {
            if (widgetPath[i].contains("[")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits a path at the marker into three LuaTables: the path up to the segment id, the row
     * indices as doubles, and the names after the marker. For {"frm","seg[0,2]","lbl"} with marker
     * 1 this gives {"frm","seg"}, {0.0, 2.0} and {"lbl"}; "seg[3]" gives a single index.
     */
    public static Object[] splitSegmentPath(String[] pathArray, int markerIndex) {

        Object[] returnObject = new Object[3];
        LuaTable widgetPath = new LuaTable();
        LuaTable rowpath = new LuaTable();
        LuaTable endPath = new LuaTable();
        int i = 0;
        for (i = 0; i < markerIndex; i++) {
            widgetPath.add(pathArray[i]);
        }
        String[] str = pathArray[i].split("\\[");
        widgetPath.add(str[0]);
        returnObject[0] = widgetPath;
        String[] rowIndexes = str[1].split("\\]")[0].split("\\,");
        // One index or a pair of two is allowed; three or more give LuaError 207.
        if (rowIndexes.length > 2 || rowIndexes.length <= 0) {
            throw new LuaError(207, "Jasmine Exception", "Invalid number of arguments passed for segment row index");
        } else {
            for (int j = 0; j < rowIndexes.length; j++) {
                try {
                    double index = Double.parseDouble(rowIndexes[j]);
                    // Negative or non-numeric indices also give LuaError 207. Fractions such as
                    // 1.5 parse and are kept.
                    if (index < 0)
                        throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
                    else
                        rowpath.add(index);
                } catch (NumberFormatException e) {
                    throw new LuaError(207, "Jasmine Exception", "Invalid row info found. Excepted integer type for section and row index.");
                }

            }
        }
        returnObject[1] = rowpath;
        // Resumes one past the marker element, so the marker itself is not copied into the tail.
        for (i=i+1; i < pathArray.length; i++) {
            endPath.add(pathArray[i]);
        }
        returnObject[2] = endPath;

        return returnObject;
    }

    /**
     * Adds up the row counts of earlier sections, then adds the row index. With section sizes 3
     * and 5, section 1 row 2 gives 3 + 2 = 5, while row 5 in that section gives -1. A section
     * index past the end of the vector makes Vector.get throw.
     */
    public static int flatRowIndex(Vector<app.segment.DataSection> rowArray, int sectionPathIndex,
                                   int rowIndex) {

        int u = 0;
        int flatIndex = 0;
        for (; u < rowArray.size() && u < sectionPathIndex; u++) {
            flatIndex += rowArray.get(u).getRows().size();
        }
        if (rowArray.get(sectionPathIndex) != null) {
            if (rowArray.get(sectionPathIndex).getRows().size() > rowIndex) {
                flatIndex += rowIndex;
            } else {
                flatIndex = -1;
            }
        } else {
            flatIndex = -1;
        }

        return flatIndex;
    }

    /**
     * Walks getParent up to the nearest LuaForm and returns the chain with the form first and the
     * given widget last.
     */
    public static ArrayList<LuaWidget> getWidgetAncestry(LuaWidget widget) {
        ArrayList<LuaWidget> pathArray = new ArrayList<LuaWidget>();
        while (!(widget instanceof LuaForm)) {
            pathArray.add(widget);
            widget = widget.getParent();
        }
        pathArray.add(widget);
        Collections.reverse(pathArray);
        return pathArray;
    }

    /**
     * True only when both the KonyMain debug flag and the application's automation flag are set.
     */
    public static boolean isAutomationEnabled() {
        return KonyMain.DEBUG && KonyApplication.automationEnabled;
    }

    /**
     * True when automation is enabled and the current action is FETCH_WIDGET_PATH.
     */
    public static boolean isSpecialAutomationMode(){

        return isAutomationEnabled() && AutomationMode.getCurrentAction() == AutomationMode.AutomationModeType.FETCH_WIDGET_PATH;
    }

    /**
     * Also true for the OTHER action when automation is enabled.
     */
    public static boolean isAnyAutomationMode(){
        return isSpecialAutomationMode() || (isAutomationEnabled() && AutomationMode.getCurrentAction() == AutomationMode.AutomationModeType.OTHER);
    }


    /**
     * Builds a LuaTable path from the form down to the widget. Between them it keeps only
     * ancestors that are FlexContainers with pending init or master status, RecyclerSegUI segments
     * of type "SegmentUI2", or Image2Widgets. It returns null for a null widget.
     */
    public static LuaTable getWidgetPath(LuaWidget widget){

        ArrayList<String> pathArray = new ArrayList<String>();

        if(widget == null)
            return null;

        // Only the innermost widget is added unconditionally.
        boolean isType = true;
        while(!(widget instanceof LuaForm)){
            if (widget instanceof ContainerWidget) {
                if (widget instanceof app.animation.FlexContainer) {

                    if (((app.animation.FlexContainer) widget).hasPendingInit() || ((app.animation.FlexContainer) widget).isMaster()) {
                        pathArray.add(widget.getID());
                        // Clearing isType here stops the check below from adding the same widget
                        // twice.
                        isType = false;
                    }

                }
            }
            else if((widget.getType().intern()) == "SegmentUI2"
                    && ((Object) widget instanceof app.segment.RecyclerSegUI)){
                pathArray.add(widget.getID());
                isType = false;
            }else if(widget instanceof Image2Widget){
                pathArray.add(widget.getID());
                isType = false;

            }
            if(isType){
                 pathArray.add(widget.getID());
                 isType = false;
            }
            widget = widget.getParent();
        }
        // The loop stops at the form, so its id is added last here. Reversing then puts it first.
        pathArray.add(widget.getID());
        LuaTable widgetpath = new LuaTable();
        for(int i= pathArray.size()-1; i >= 0; i--){
            widgetpath.add(pathArray.get(i));

        }
        return widgetpath;
    }

}
