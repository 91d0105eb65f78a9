/*
 * Exposes launch, capture and retake, at indexes 0 to 2 of methodNames; each takes one widget path
 * table and passes it to WidgetAutomation.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ScreenshotLibrary implements Library {

    private static String[] methodNames = new String[] {
            "launch",
            "capture",
            "retake"
    };

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodInstanceId, Object[] args) {
        // The path is converted once up front whenever the first argument is a table, and each
        // case below still checks for exactly one table argument.
        String[] widgetPath = (args.length > 0 && args[0] instanceof LuaTable) ? ArgumentParser.toStringArray(args[0]) : null;
        switch (methodInstanceId) {
            case 0: // launch
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
                    automation.WidgetAutomation.startCamera(widgetPath);
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
            case 1: // capture
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                    // Capture starts the camera before capturing, so one call covers both steps.
                    automation.WidgetAutomation.startCamera(widgetPath);
                    automation.WidgetAutomation.captureCamera(widgetPath);
                } else
                    throw new LuaError(100, "Error", "syntax error");
                break;
            case 2: // retake
                // Retake calls syncWithUi on the same path rather than a camera method.
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
                    automation.WidgetAutomation.syncWithUi(widgetPath);
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        // Every method ends with the poll-interval sleep.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
