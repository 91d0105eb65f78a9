/*
 * Exposes click, which turns a widget path table into strings and passes them to
 * WidgetAutomation.tapWidget.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickByTableLibrary implements Library {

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
            case 0: // click
                // Only the first argument is checked and any others are ignored; a first argument
                // that is not a table raises a syntax LuaError.
                if (args[0] != LuaNil.nil && args[0] instanceof LuaTable)
                    automation.WidgetAutomation.tapWidget(ArgumentParser.toStringArray(args[0]));
                else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        // Runs after every method id, including unknown ones, which reach here untouched and
        // return null.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
