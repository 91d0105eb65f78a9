/*
 * Exposes open, which opens the menu and takes no arguments, and click, which selects a menu item
 * by its name.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class WindowLibrary implements Library {

    private static String methodNames[] = {
            "open",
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
            case 0: // open
                automation.WidgetAutomation.openMenu();
                break;
            case 1: // click
                // Click needs a String first argument; anything else raises a syntax LuaError.
                if (args[0] != LuaNil.nil && args[0] instanceof String)
                    automation.WidgetAutomation.selectMenuItem((String) args[0]);
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        // Both methods then sleep for the poll interval and return null.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
