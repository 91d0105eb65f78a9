/*
 * Lets a script click a widget named by a path table through the kony.automation namespace. Index
 * 0 checks for exactly one non-nil table, converts it with WidgetPathUtil and passes the strings
 * to JasmineAutomation.clickWidget. It then sleeps for WidgetPathUtil's timeout before returning
 * null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ButtonLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return ButtonLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                // Any other argument shape logs and raises Lua error 202, so the sleep below is
                // reached only after a click.
                if (array.length == 1 && array[0] != LuaNil.nil && array[0] instanceof LuaTable) {
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "ENTER button.click via widget path");
                    JasmineAutomation.clickWidget(WidgetPathUtil.toStringArray(array[0]));
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "EXIT button.click");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT button.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // An index other than 0 matches no case and comes straight here, so it only waits.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        ButtonLibrary.methodNames = new String[] { "click" };
    }
}
