package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This is kony.automation box entry API class implementation for Android.
 */
public final class AutomationBoxLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This method takes the box widget path and clicks on it
     * @param methodName click method is take as identifier for click event
     * @param params array of arguments (widget path) to execute the click event
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        if (method == "click") {
            // There is no length check, so extra arguments after the widget path are ignored; an
            // empty params array fails on params[0] before the nil test.
            if (params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT box.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib", "ENTER box.click via widget path");
                // The widget path table is converted into a String array of path segments before
                // clicking.
                final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                automation.WidgetAutomation.tapWidget(widgetPath);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib", "EXIT box.click ");
            }
        }
        // The wait and the KonyMain.waitForMainThread() call also run when methodName is not "click", so an
        // unknown name still costs one wait interval.
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }

}
