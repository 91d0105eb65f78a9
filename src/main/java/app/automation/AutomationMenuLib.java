package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * This class allows the menu like options on device to select
 */
public final class AutomationMenuLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This menu method takes array of arguments and execute action based on the parameter
     * @param methodName name of the menu method to be executed
     * @param params aarray of paramters used for menu execution
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        // Interning lets the branches below compare with == against string literals, which are
        // interned by the language; without it an equal but separate string would match no branch.
        final String method = methodName.intern();
        if (method == "open") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.open");
            automation.WidgetAutomation.openMenu();
        } else if (method == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.click");
            // The nil check and the type check both reject the call, so a number or table argument
            // gets the same error as a missing one; an empty params array would throw
            // ArrayIndexOutOfBoundsException first.
            if (params[0] == LuaNil.nil || !(params[0] instanceof String)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT menu.click via syntaxError");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");

            } else {
                automation.WidgetAutomation.selectMenuItem((String) params[0]);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib",
                                      "EXIT menu.click via String param");
            }

        }
        // Runs for every method name, including unknown ones, so each call waits one interval and
        // then calls KonyMain.waitForMainThread() even when no branch matched.
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;

    }

}
