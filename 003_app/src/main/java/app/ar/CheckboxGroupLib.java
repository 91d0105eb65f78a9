/*
 * Handles checkboxgroup.click. It checks for a widget-path table and a second non-nil argument,
 * converts the path, and passes it with the raw second argument to
 * WidgetAutomation.toggleCheckBox. The default-timeout pause follows.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CheckboxGroupLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", "ENTER checkboxgroup.click ");
            // The second argument only has to be non-nil, not a table, so whatever Lua value the
            // script passes reaches toggleCheckBox unconverted.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT checkboxgroup.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            // The widget path is converted, but args[1] is forwarded as the original Object.
            WidgetAutomation.toggleCheckBox(widgetPath, args[1]);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", " EXIT checkboxgroup.click");
        }
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
