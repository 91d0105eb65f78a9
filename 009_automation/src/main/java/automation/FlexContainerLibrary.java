/*
 * Lets a script click a flex container named by a path table, exposed as click. Index 0 converts
 * the path with WidgetPathUtil and calls JasmineAutomation.clickWidget, the same entry point a
 * button click uses. It then sleeps for the shared timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class FlexContainerLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return FlexContainerLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer.click ");
                // Exactly one non-nil path table is accepted; anything else is logged and raises
                // Lua error 202.
                if (array.length == 1 && array[0] != LuaNil.nil && array[0] instanceof LuaTable) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    JasmineAutomation.clickWidget(stringArray);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer.click");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT flexContainer.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Runs only after a successful click, because the error path throws before reaching it.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        FlexContainerLibrary.methodNames = new String[] { "click" };
    }
}
