package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

/**
 * This class implements kony.automation device interface
 */
public final class AutomationDeviceLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This methods executes device actions
     * @param methodName name of the device action as parameter
     * @param params parameters required for the execution
     */

    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        // Only rotate clears this flag, so KonyMain.waitForMainThread() is skipped after a rotation and runs
        // after every other method name.
        boolean hideDialog = true;
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " ENTER device." + methodName);
        final String method = methodName.intern();
        if (method == "deviceBack") {
            automation.AutomationUtils.pressBack();
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);
        }

        else if (method == "rotate") {
            hideDialog = false;
            // The argument count is not checked; params[0] must be a number, or the cast throws,
            // and fractions are truncated.
            final int value = ((Double) params[0]).intValue();
            automation.AutomationUtils.setScreenOrientation(value);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);
        }
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        if (hideDialog) {
            KonyMain.waitForMainThread();
        }
        return null;

    }

}
