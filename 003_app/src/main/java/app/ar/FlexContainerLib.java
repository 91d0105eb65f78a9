/*
 * Handles flexContainer.click. A single widget-path table is converted and tapped with
 * WidgetAutomation.tapWidget, the same call ButtonLib makes for buttons.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class FlexContainerLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer.click ");
            // Exactly one non-nil table is accepted; anything else logs the EXIT message and
            // raises LuaError 202.
            if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT flexContainer.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            WidgetAutomation.tapWidget(widgetPath);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer.click");
        }
        // The pause runs for every method name, click or not.
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
