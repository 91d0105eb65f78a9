/*
 * Lets a script click a checkbox group named by a path table, exposed as click in the
 * kony.automation namespace. Index 0 converts the path with WidgetPathUtil and passes it, together
 * with the second argument, to JasmineAutomation.selectCheckBox. It then sleeps for the shared
 * timeout. Wrong argument shapes are logged and raise Lua error 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CheckboxGroupLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return CheckboxGroupLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", "ENTER checkboxgroup.click ");
                // The second argument only has to be non-nil. Its type is not checked here and it
                // is passed to selectCheckBox as is, so that method decides how to read it.
                if (array.length == 2 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    JasmineAutomation.selectCheckBox(stringArray, array[1]);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", " EXIT checkboxgroup.click");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT checkboxgroup.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Reached only after a successful selection, since the error path throws first.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        CheckboxGroupLibrary.methodNames = new String[] { "click" };
    }
}
