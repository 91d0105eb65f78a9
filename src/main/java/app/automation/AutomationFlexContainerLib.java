package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This is kony.automation.flexContainer interface implmentaion class
 */

public final class AutomationFlexContainerLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This method executes click action at flexcontainer
     * @param methodName click is used as indentifier
     * @param params array of parameter to execute in flexcontainer
     */

    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        if (method == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", "ENTER flexContainer.click ");
            // Exactly one widget path table is accepted; extra arguments raise error 202.
            if ((params.length != 1) || (params[0] == LuaNil.nil) || (!(params[0] instanceof LuaTable))) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                        " EXIT flexContainer.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            } else {
                final String widgetPath[] = automation.AutomationUtil.tableToStringArray(params[0]);
                automation.WidgetAutomation.tapWidget(widgetPath);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationFlexContainerLib", " EXIT flexContainer.click");
            }
        }
        // The wait and KonyMain.waitForMainThread() run even for method names other than "click".
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }
}
