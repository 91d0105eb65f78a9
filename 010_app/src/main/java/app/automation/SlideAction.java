/*
 * Exposes slide under kony.automation, which sets a widget's index from a Lua number. A path with
 * no bracketed element goes straight to engine.setWidgetIndex. An indexed path is split by
 * AutomationUtil.parseIndexedPath into a path, a row table and a sub path. The row is looked up
 * with getItemPosition, and the call is redirected to a path that begins with the found row
 * object. Each call ends with one poll-interval sleep and returns null.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SlideAction implements Library {
    private static String[] methodNames = {"slide"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        switch (methodNo) {
        case 0: { // slide(target_table, target_number)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof Double)) {
                break;
            }
            String[] fullWidgetPath = AutomationUtil.toStringArray(arg[0]);
            // A result of -1 means there is no bracketed element, so the path is used as given;
            // any other value is the position handed to parseIndexedPath.
            int callerArrowtype = AutomationUtil.indexOfBracket(fullWidgetPath);
            if (callerArrowtype == -1) {
                // The double-to-int cast truncates toward zero, so 2.9 becomes 2 and -1.5 becomes
                // -1.
                AutomationLibrary.engine.setWidgetIndex(fullWidgetPath, (int) (double) (Double) arg[1]);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(fullWidgetPath, callerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // The indexed row is acted on only when it resolves to a ContainerWidget instance; otherwise
                // the call is dropped.
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.setWidgetIndex(resolvedPath, (int) (double) (Double) arg[1]);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        }
        }
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        return null;
    }
}
