package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This is kony.automation button interface implementation for Android
 */
public final class AutomationButtonLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * this method executes button click action
     * @param methodName click used as indentifier
     * @param params array of parameters used for execution (widget path)
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        if (method == "click") {
            // Unlike box.click, this also rejects extra arguments: params must hold exactly the
            // widget path table.
            if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT button.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "ENTER button.click via widget path");
                final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                automation.WidgetAutomation.tapWidget(widgetPath);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationButtonLib", "EXIT button.click");
            }
        }
        // The wait and KonyMain.waitForMainThread() run whatever the method name, including names that match no
        // branch.
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }

}
