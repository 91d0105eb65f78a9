/*
 * Implements toggle under kony.automation by calling engine.selectWidget on a widget path. A path
 * without a bracketed element is selected directly. A path with one is turned into a row object
 * from getItemPosition plus a sub path, and selection runs on that combined path while
 * engine.bypassed is true. Any call other than a single table argument does nothing, though it
 * still waits one poll interval and returns null.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ToggleAction implements Library {
    private static String[] methodNames = {"toggle"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        switch (methodNo) {
        case 0: // toggle(target_table)
            // Exactly one argument is accepted; toggle(path, true) has length 2 and is ignored.
            if (arg.length != 1 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable)) {
                break;
            }
            String[] fullWidgetPath = AutomationUtil.toStringArray(arg[0]);
            int callerArrowtype = AutomationUtil.indexOfBracket(fullWidgetPath);
            if (callerArrowtype == -1) {
                AutomationLibrary.engine.selectWidget(fullWidgetPath);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(fullWidgetPath, callerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // Rows that do not resolve to a ContainerWidget instance are skipped without error.
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    // The flag is raised just for the selectWidget call below and lowered
                    // immediately afterward.
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.selectWidget(resolvedPath);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        }
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        return null;
    }
}
