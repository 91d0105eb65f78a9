/*
 * Handles the camera automation calls launch, capture and retake. Each one turns its first Lua
 * table argument into a widget path and hands it to WidgetAutomation. Any call that is not exactly
 * one non-nil table is rejected with LuaError 202. Every call ends with the default-timeout pause
 * and returns null, including one whose name matches no branch.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ApplicationLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // All three methods share this conversion; it is made only when the first argument is a
        // table, so the checks below raise error 202 otherwise.
        String[] widgetPath = (args.length > 0 && args[0] instanceof LuaTable) ? AutomationUtil.toStringArray(args[0]) : null;
        String name;
        // intern() makes the == comparisons with string literals valid, because literals are
        // interned; an equal but separately built name would otherwise match no branch.
        if ((name = methodName.intern()) == "launch") {
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            WidgetAutomation.startCamera(widgetPath);
        } else if (name == "capture") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCameraLib", "ENTER camera.capture");
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT camera.capture Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            WidgetAutomation.startCamera(widgetPath);
            // capture first starts the camera on the same path and only then captures from it.
            WidgetAutomation.captureCamera(widgetPath);
        } else if (name == "retake") {
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            // retake makes no camera call of its own; it only calls syncWithUi for the path.
            WidgetAutomation.syncWithUi(widgetPath);
        }
        // The pause follows every branch, and an unmatched name too, so each call blocks for the
        // default timeout.
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
