/*
 * Handles device-level calls through DeviceActions: deviceBack presses the back key and rotate
 * sets the orientation. Each runs between ENTER and EXIT log lines and is followed by the
 * default-timeout pause.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class DeviceLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " ENTER device." + methodName);
        String name;
        if ((name = methodName.intern()) == "deviceBack") {
            DeviceActions.pressBack();
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);
        } else if (name == "rotate") {
            // rotate expects a number as its first argument and truncates it to int, so 1.0 gives
            // 1. The argument count is not checked.
            DeviceActions.setOrientation(((Double)args[0]).intValue());
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDeviceLib", " EXIT device." + methodName);
        }
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
