/*
 * Turns automation arguments into widget references and path pieces. resolveWidgetPath accepts
 * either a container object followed by child keys, which it walks directly with a bounded
 * visibility wait, or a string path. A string path goes to queryWidgetInstance, which hands it to
 * the script function getWidgetInstance on the main thread while the caller blocks on lookupLock.
 * The remaining helpers build, split and index paths: buildArgs puts a form ID in front,
 * indexOfIndexedSegment and parseIndexedPath handle bracketed segments, and computeFlatIndex turns
 * a section and row into one row position. Screen size is read once in the static initializer for
 * PropertyAccess.
 */
package app.automation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class ArgumentParser {
    /**
     * Written by the main-thread runnable in queryWidgetInstance and read by the caller after it
     * wakes; being static, it holds only the latest lookup's answer.
     */
    private static Object foundWidget;
    private static final Object lookupLock = new Object();
    /**
     * Upper bound in milliseconds on how long resolveWidgetPath waits for each child widget to
     * become visible.
     */
    private static int pollIntervalMs = 500;
    /**
     * Pixel sizes set in the static initializer; PropertyAccess compares view bounds against them
     * for isOffScreen.
     */
    public static int screenHeight;
    public static int screenWidth;

    public static String getAppName(Context appContext) {
        ApplicationInfo applicationInfo = appContext.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the plain nonLocalizedLabel
        // is used instead.
        if (labelRes == 0) {
            return applicationInfo.nonLocalizedLabel.toString();
        }
        return appContext.getString(labelRes);
    }

    public static void setPollInterval(int ms) {
        pollIntervalMs = ms;
    }

    public static int getPollInterval() {
        return pollIntervalMs;
    }

    public static String[] toStringArray(Object value) {
        // The value must be a LuaTable; only its list part is read, and each entry is converted
        // with toString.
        Vector list = ((LuaTable) value).list;
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).toString();
        }
        return result;
    }

    public static LuaWidget resolveWidgetPath(Object[] path) {
        LuaWidget widget = null;
        if (path != null && path.length > 0) {
            // A container start is walked with getTable lookups, and a child that is not a
            // LuaWidget ends the walk with null.
            if (path[0] instanceof ContainerWidget) {
                widget = (ContainerWidget) path[0];
                for (int i = 1; i < path.length && widget != null; i++) {
                    Object child = widget.getTable(path[i]);
                    widget = child instanceof LuaWidget ? (LuaWidget) child : null;
                    // Waits at most the poll interval for the child to be shown and attached.
                    for (long waited = 0L; widget != null; waited += 500L) {
                        if (widget.getWidget() != null && widget.getWidget().isShown() && widget.getWidget().isAttachedToWindow()) {
                            break;
                        }
                        // Each failed check is followed by a 500 ms sleep. With pollIntervalMs
                        // 1200 the view is checked at 0, 500, 1000 and 1500 ms and dropped at the
                        // last check; with 500 it is checked at 0 and 500 ms.
                        if (waited >= pollIntervalMs) {
                            widget = null;
                            break;
                        }
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            // An interruption ends the polling with the not-found error.
                            Thread.currentThread().interrupt();
                            throw new LuaError(100, "Error", "not a valid widget path");
                        }
                    }
                }
            } else if (path[0] instanceof String) {
                // A string start is resolved by the script lookup, which receives the whole path
                // as one table.
                widget = (LuaWidget) queryWidgetInstance(path);
            } else {
                throw new LuaError(100, "Error", "invalid parameter type for widget path");
            }
        }
        // A null or empty path, a failed lookup and a timed-out child all end in the same
        // not-valid-path LuaError.
        if (widget != null) {
            return widget;
        }
        throw new LuaError(100, "Error", "not a valid widget path");
    }

    public static Object findWidgetByList(ArrayList<Object> list) {
        return queryWidgetInstance(list.toArray(new Object[list.size()]));
    }

    // Calls the script-side getWidgetInstance on the UI thread and blocks until it returns.
    private static Object queryWidgetInstance(final Object[] param) {
        // Clears the previous answer so that a lookup which finds nothing returns null.
        foundWidget = null;
        try {
            // The caller holds lookupLock while posting, and the runnable needs the same lock, so
            // its notify cannot run until the wait below has released the lock.
            synchronized (lookupLock) {
                KonyMain.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ArgumentParser.lookupLock) {
                            Function getWidgetInstance = KonyMain.getVM().getFunction("getWidgetInstance");
                            // When the script defines no getWidgetInstance, the runnable still
                            // notifies and the lookup returns null.
                            if (getWidgetInstance != null) {
                                try {
                                    Object[] result = getWidgetInstance.invoke(getWidgetInstance.getJSCallback(), new Object[]{automation.LuaTableUtil.fromArray(param)}, 0L);
                                    // Only the first returned value is used; an empty result
                                    // leaves foundWidget null.
                                    if (result != null && result.length > 0) {
                                        ArgumentParser.foundWidget = result[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getKonyLoggerInstance().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
                                    ArgumentParser.lookupLock.notify();
                                }
                            }
                            ArgumentParser.lookupLock.notify();
                        }
                    }
                });
                lookupLock.wait();
            }
        } catch (InterruptedException e) {
            // After an interruption the current foundWidget is returned, which may still be null.
            e.printStackTrace();
        }
        return foundWidget;
    }

    public static Object[] buildArgs(Object formId, String[] widgetPath) {
        // Example: formId "frm" and path {"a", "b"} give {"frm", "a", "b"}.
        Object[] params = new Object[(widgetPath.length + 1)];
        params[0] = formId;
        System.arraycopy(widgetPath, 0, params, 1, widgetPath.length);
        return params;
    }

    public static int indexOfIndexedSegment(String[] segments) {
        // Returns the position of the first segment holding "[", so {"frm", "seg[0,2]", "lbl"}
        // gives 1, and a path without brackets gives -1.
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].contains("[")) {
                return i;
            }
        }
        return -1;
    }

    // Splits a path like a, b[1,2], c into the leading path, the bracketed indices and the trailing path.
    public static Object[] parseIndexedPath(String[] segments, int bracketIndex) {
        Object[] result = new Object[3];
        LuaTable pathTable = new LuaTable();
        LuaTable indexTable = new LuaTable();
        LuaTable postPathTable = new LuaTable();
        int i = 0;
        while (i < bracketIndex) {
            pathTable.add(segments[i]);
            i++;
        }
        // bracketIndex must point at a bracketed segment, because the text after "[" is read
        // unconditionally. For {"frm", "seg[0,2]", "lbl"} with 1, "seg" joins the path, "0,2"
        // yields indices 0.0 and 2.0, and "lbl" goes to the trailing table.
        String[] indexed = segments[i].split("\\[");
        pathTable.add(indexed[0]);
        String[] indices = indexed[1].split("\\]")[0].split("\\,");
        for (int j = 0; j < indices.length; j++) {
            // Each index must parse as a number, or Double.parseDouble throws
            // NumberFormatException.
            indexTable.add(Double.parseDouble(indices[j]));
        }
        int next = i + 1;
        while (next < segments.length) {
            postPathTable.add(segments[next]);
            next++;
        }
        result[0] = pathTable;
        result[1] = indexTable;
        result[2] = postPathTable;
        return result;
    }

    public static int computeFlatIndex(Vector<app.segment.DataSection> sections, int sectionIdx, int rowIdx) {
        int flatIndex = 0;
        // Adds the row counts of every section before sectionIdx; with sections of 3, 2 and 4
        // rows, section 2 row 1 gives 3 + 2 + 1 = 6.
        for (int i = 0; i < sections.size() && i < sectionIdx; i++) {
            flatIndex += sections.get(i).getRows().size();
        }
        // A sectionIdx beyond the vector, a null section or a row past its end gives -1.
        if (sectionIdx >= sections.size() || sections.get(sectionIdx) == null || sections.get(sectionIdx).getRows().size() <= rowIdx) {
            return -1;
        }
        return flatIndex + rowIdx;
    }

    static {
        // Runs once when the class is initialised, reading the display metrics of the application
        // context.
        Context context = KonyMain.getAppContext();
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
