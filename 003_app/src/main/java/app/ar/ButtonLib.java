/*
 * Handles button.click. A single table naming the widget path is converted and tapped through
 * WidgetAutomation.tapWidget, with ENTER and EXIT log lines around the tap.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ButtonLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "click") {
            // Validation comes before the ENTER log here, so a rejected call writes only the EXIT
            // line before raising LuaError 202.
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT button.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "ENTER button.click via widget path");
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            WidgetAutomation.tapWidget(widgetPath);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "EXIT button.click");
        }
        // The default-timeout pause runs whether or not the method name was click.
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
