/*
 * Implements the kony.automation entry click, which passes a widget path and a string to
 * engine.setWidgetText. A call with any other arity or argument types does nothing, yet every call
 * still sleeps one poll interval and returns null.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickAction implements Library {
    private static String[] methodNames = {"click"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        switch (methodNo) {
        case 0: // click(target_table, text_value)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof String)) {
                break;
            }
            String[] path = AutomationUtil.toStringArray(arg[0]);
            AutomationLibrary.engine.setWidgetText(path, (String) arg[1]);
            break;
        }
        // This runs for valid and rejected calls alike.
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        return null;
    }
}
