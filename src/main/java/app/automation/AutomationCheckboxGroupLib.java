package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This is kony.automation API checkgroup implementation class for android
 */

public final class AutomationCheckboxGroupLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This method executes actions in check group
     * @param methodName method to execute the action
     * @param params parameters required for execution
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        if (method == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", "ENTER checkboxgroup.click ");
            // The second argument only has to be non-nil; any type is passed on to clickCheckboxes
            // unchanged.
            if ((params.length != 2) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil)) {
                KonyApplication.getKonyLoggerInstance()
                .log(1, "AutomationThread",
                        " EXIT checkboxgroup.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            } else {
                final String widgetPath[] = automation.AutomationUtil.tableToStringArray(params[0]);
                automation.WidgetAutomation.selectCheckBox(widgetPath, params[1]);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCheckboxLib", " EXIT checkboxgroup.click");
            }
        }
        // The wait and KonyMain.waitForMainThread() run for any method name, not only after a click.
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }
}
