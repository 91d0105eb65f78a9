package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This class implements kony automation camera interface camera selection
 */
public final class AutomationCameraLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This camera method execute camera actions
     * @param methodName name of the method to execute
     * @param params params to execute the action
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {
        // The path is converted only when the first argument is a table; otherwise the checks
        // below raise error 202.
        final String[] widgetPath = (params.length > 0 && params[0] instanceof LuaTable) ? automation.AutomationUtil.tableToStringArray(params[0]) : null;
        final String method = methodName.intern();
        if (method == "launch") {

            if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                automation.WidgetAutomation.startCamera(widgetPath);
            }

        } else if (method == "capture") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCameraLib", "ENTER camera.capture");
            if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT camera.capture Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                // Capture first launches the camera on the same widget and only then takes the
                // photo.
                automation.WidgetAutomation.startCamera(widgetPath);
                automation.WidgetAutomation.captureCamera(widgetPath);
            }
        } else if ("retake".equals(method)) {
            if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            }
            automation.WidgetAutomation.syncWithUi(widgetPath);
        }
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;

    }
}
