/*
 * Lets a script tap a browser widget at a given point through a single click method in the
 * kony.automation namespace. getMethods lists the names whose positions match execute's index.
 * Index 0 converts the widget-path table to strings and the point table to two floats, and hands
 * both to JasmineAutomation.clickBrowserAt. The call then sleeps for WidgetPathUtil's timeout and
 * returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class BrowserLibrary implements Library
{
    /**
     * Indexed by execute's n: position 0 is click.
     */
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return BrowserLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib", "ENTER browser.click via widget path");
                // Needs exactly a path table and a point table. The point's list must hold at
                // least two Double entries, so {120, 45} becomes 120.0f and 45.0f; a shorter or
                // non-numeric list makes the get or the cast fail.
                if (array.length == 2 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil && array[1] instanceof LuaTable) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    final Vector list = ((LuaTable)array[1]).list;
                    final float[] array2 = new float[2];
                    array2[0] = (float)(double)(Double)list.get(0);
                    array2[1] = (float)(double)(Double)list.get(1);
                    JasmineAutomation.clickBrowserAt(stringArray, array2);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib", "EXIT browser.click via widgetpath and point");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT browser.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        BrowserLibrary.methodNames = new String[] { "click" };
    }
}
