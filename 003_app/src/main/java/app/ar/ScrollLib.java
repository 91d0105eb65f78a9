/*
 * Accepts the scroll, scrollToWidget, scrollToTop and scrollToEnd calls and checks and unpacks
 * their arguments. Every call then waits for the default timeout and returns null.
 */
package app.ar;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        // arguments are parsed only; no scroll action is performed
        if ((name = methodName.intern()) == "scroll") {
            // scroll needs exactly four non-nil tables, and only the second and fourth are read,
            // as start and end points. If the check fails, nothing is thrown and the call falls
            // through to the pause.
            if (args.length == 4 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable && args[2] != LuaNil.nil && args[2] instanceof LuaTable && args[3] != LuaNil.nil && args[3] instanceof LuaTable) {
                AutomationUtil.toStringArray(args[0]);
                Vector startList = ((LuaTable)args[1]).list;
                Vector endList = ((LuaTable)args[3]).list;
                float[] startPoint = new float[2];
                float[] endPoint = new float[2];
                // Both points take the first two list entries as floats, so {0, 100} becomes
                // (0.0f, 100.0f). A shorter list fails with a Java exception.
                for (int i = 0; i < 2; ++i) {
                    startPoint[i] = ((Double)startList.get(i)).floatValue();
                    endPoint[i] = ((Double)endList.get(i)).floatValue();
                }
            }
        } else if (name == "scrollToWidget") {
            // These variants check only args[0], with no length check, and a non-table first
            // argument is skipped quietly rather than raising a LuaError.
            if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                AutomationUtil.toStringArray(args[0]);
            }
        } else if (name == "scrollToTop") {
            if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
                AutomationUtil.toStringArray(args[0]);
            }
        } else if (name == "scrollToEnd" && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
            AutomationUtil.toStringArray(args[0]);
        }
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
