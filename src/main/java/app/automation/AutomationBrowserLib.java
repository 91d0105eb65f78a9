/*
 * Handles the browser "click" call of the kony.automation namespace by touching a browser widget
 * at a given point. It needs exactly two table arguments: a widget path, converted by
 * automation.AutomationUtil.tableToStringArray, and a point whose list gives x and y. Both go to
 * automation.WidgetAutomation.touchBrowserAt. Every call, whatever the method name, then sleeps
 * for the automation wait timeout and calls KonyMain.waitForMainThread before returning null.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * This is kony automation browser interface implementation class
 */
public final class AutomationBrowserLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This browser method execute browser window events by clicks on UI widget
     * @param methodName click is used as indetifier
     * @param params array of parameters used for execution
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        // Interning lets the == test below match the literal "click", because string literals are
        // always interned.
        final String method = methodName.intern();
        if (method == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib",
                                  "ENTER browser.click via widget path");
            if ((params.length != 2) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil) || (!(params[1] instanceof LuaTable))) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT browser.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                final LuaTable point = (LuaTable) params[1];
                final Vector coordinates = point.list;
                final float[] xy = new float[2];
                // The point list must hold at least two Double entries, x first; for example {120,
                // 340} gives xy {120.0f, 340.0f}.
                xy[0] = ((Double) coordinates.get(0)).floatValue();
                xy[1] = ((Double) coordinates.get(1)).floatValue();
                automation.WidgetAutomation.touchBrowserAt(widgetPath, xy);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib",
                                      "EXIT browser.click via widgetpath and point");

            }
        }
        // This runs even when no branch matched, so an unknown method name still costs one wait
        // interval.
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }

}
