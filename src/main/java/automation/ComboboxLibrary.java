/*
 * Lets a script choose an item in a combo box widget named by a path table. Index 0 needs exactly
 * two arguments: a non-nil path table and a non-nil item value. The path is converted with
 * AutomationUtil, and the path and the untouched item go to WidgetAutomation.selectComboItem. The
 * call then sleeps for AutomationUtil's wait timeout through AutomationWaits. Wrong shapes are
 * logged and raise Lua error 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ComboboxLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return ComboboxLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int methodIndex, final Object[] args) {
        switch (methodIndex) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationComboboxLib", "ENTER combobox.selectItem ");
                // The item's type is not checked, so any non-nil Lua value passes this test and
                // selectComboItem decides how to read it.
                if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil) {
                    final String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);
                    WidgetAutomation.selectComboItem(widgetPath, args[1]);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationComboboxLib", "EXIT combobox.selectItem ");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT combobox.selectItem Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // The wait uses AutomationUtil's timeout and AutomationWaits, not the WidgetPathUtil pair,
        // and it runs only after a successful selection.
        AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
        return null;
    }
    
    static {
        ComboboxLibrary.methodNames = new String[] { "selectItem" };
    }
}
