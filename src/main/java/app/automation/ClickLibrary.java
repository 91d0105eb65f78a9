/*
 * Exposes click for pressing a dialog button by number through WidgetAutomation.pressDialogButton.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class ClickLibrary implements Library {
    
    private static String[] methodNames = new String[] {
            "click"
    };

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodInstanceId, Object[] args) {
        switch (methodInstanceId) {
            case 0:
                // One Double picks the button, truncated to an int so 1.9 becomes 1; no arguments
                // means button 0; anything else is a syntax LuaError.
                if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double)
                    automation.WidgetAutomation.pressDialogButton(((Double) args[0]).intValue());
                else if (args.length == 0)
                    automation.WidgetAutomation.pressDialogButton(0);
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }

        // Every call then waits the poll interval and returns null to the script.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
