/*
 * Offers enterText, pressNext and cancelText under kony.automation, mapping them to
 * engine.invokeWithString, refreshWidget and dispatchWidgetAction respectively. Each method takes
 * a widget path table. A path without a bracketed element is acted on directly. A bracketed one is
 * resolved through parseIndexedPath and getItemPosition to a row object, which is prepended to the
 * remaining sub path before the action runs with engine.bypassed set. Failed argument checks leave
 * the switch without acting, and every call then sleeps one poll interval and returns null.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class TextEntryNextAction implements Library {
    private static String[] methodNames = {"enterText", "pressNext", "cancelText"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        // The path is converted ahead of the argument checks for all three methods, so arg must
        // have at least one element here.
        String[] path = AutomationUtil.toStringArray(arg[0]);
        switch (methodNo) {
        case 0: // enterText(target_table, text_value)
            // enterText needs exactly two arguments, a table path and a string; for example, a
            // missing text argument gives a length of 1 and skips the call.
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof String)) {
                break;
            }
            int callerArrowtype = AutomationUtil.indexOfBracket(path);
            if (callerArrowtype == -1) {
                AutomationLibrary.engine.invokeWithString(path, (String) arg[1]);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(path, callerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // Only a ContainerWidget result at index 0 leads to the row action; anything else is dropped.
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    // prependArg puts the row object first, so the resulting path begins with that
                    // object, followed by the sub path entries.
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.invokeWithString(resolvedPath, (String) arg[1]);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        case 1: // pressNext(target_table)
            // pressNext takes only the path; an extra argument makes the length 2, and the call is
            // skipped.
            if (arg.length != 1 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable)) {
                break;
            }
            int innerArrowtype = AutomationUtil.indexOfBracket(path);
            if (innerArrowtype == -1) {
                AutomationLibrary.engine.refreshWidget(path);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(path, innerArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // A lookup whose first element is not a ContainerWidget leaves the action undone
                // and falls through to the sleep.
                if ((segmentObject = AutomationLibrary.engine.getItemPosition(segmentPath,
                        (LuaTable) segmentAndCoordinates[1]))[0] instanceof com.solvavo.api.ui.ContainerWidget) {
                    String[] subPath = AutomationUtil.toStringArray(segmentAndCoordinates[2]);
                    Object[] resolvedPath = AutomationUtil.prependArg(segmentObject[0], subPath);
                    // The flag brackets only the refreshWidget call on the resolved path; the
                    // plain-path branch never sets it.
                    AutomationLibrary.engine.bypassed = true;
                    AutomationLibrary.engine.refreshWidget(resolvedPath);
                    AutomationLibrary.engine.bypassed = false;
                }
            }
            break;
        case 2: // cancelText(target_table)
            // cancelText also takes the path alone and mirrors pressNext, except that it calls
            // dispatchWidgetAction.
            if (arg.length != 1 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable)) {
                break;
            }
            int lastArrowtype = AutomationUtil.indexOfBracket(path);
            if (lastArrowtype == -1) {
                AutomationLibrary.engine.dispatchWidgetAction(path);
            } else {
                Object[] segmentAndCoordinates = AutomationUtil.parseIndexedPath(path, lastArrowtype);
                String[] segmentPath = AutomationUtil.toStringArray(segmentAndCoordinates[0]);
                Object[] segmentObject;
                // The row-level cancel runs only when lookup yields a ContainerWidget instance.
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
        // This is reached after every method and after every rejected call.
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        return null;
    }
}
