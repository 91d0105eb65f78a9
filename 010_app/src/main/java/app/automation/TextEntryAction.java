/*
 * Provides enterText and cancelText under kony.automation, and both resolve their target the same
 * way. A plain widget path is used directly. A path containing a bracketed element is split into a
 * path, a row table and a sub path; the row object is fetched with getItemPosition, and the action
 * runs on that object plus the sub path while engine.bypassed is raised. enterText passes its
 * string to invokeWithString, and cancelText calls dispatchWidgetAction. Invalid argument shapes
 * skip the action, but the poll-interval sleep and the null return happen on every path.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class TextEntryAction implements Library {
    private static String[] methodNames = {"enterText", "cancelText"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        // This is read before the per-method checks, so this line needs arg to hold at least one
        // element; the checks below then decide whether the path is used.
        String[] path = AutomationUtil.toStringArray(arg[0]);
        switch (methodNo) {
        case 0: // enterText(target_table, text_value)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof String)) {
                break;
            }
            int callerArrowtype = AutomationUtil.indexOfBracket(path);
            if (callerArrowtype == -1) {
                AutomationLibrary.engine.invokeWithString(path, (String) arg[1]);
            } else {
                // Index 0 is the path and index 1 the table handed to getItemPosition; index 2 is
                // the remaining path that is appended after the found row object.
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(path, callerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    // bypassed is true only for the duration of this one call and is cleared right
                    // after the call returns.
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.invokeWithString(resolvedPath, (String) arg[1]);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        case 1: // cancelText(target_table)
            if (arg.length != 1 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable)) {
                break;
            }
            int innerArrowtype = AutomationUtil.indexOfBracket(path);
            if (innerArrowtype == -1) {
                AutomationLibrary.engine.dispatchWidgetAction(path);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(path, innerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // Rows that do not resolve to a ContainerWidget instance are ignored.
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.dispatchWidgetAction(resolvedPath);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        }
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        return null;
    }
}
