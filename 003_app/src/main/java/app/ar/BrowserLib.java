/*
 * Handles the browser click call. It needs two non-nil table arguments: the first becomes a widget
 * path and the second an x, y point. WidgetAutomation then taps the browser widget at that point.
 * Any other method name only waits for the default timeout.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class BrowserLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib", "ENTER browser.click via widget path");
            // Both arguments must be non-nil tables and there must be exactly two; anything else
            // logs EXIT and raises LuaError 202.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT browser.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            Vector pointList = ((LuaTable)args[1]).list;
            float[] point = new float[2];
            // Only the first two list entries are read, as Doubles narrowed to float, so {120, 45}
            // becomes (120.0f, 45.0f). A shorter list or a non-numeric entry fails with a Java
            // exception, not a LuaError.
            point[0] = ((Double)pointList.get(0)).floatValue();
            point[1] = ((Double)pointList.get(1)).floatValue();
            WidgetAutomation.tapBrowser(widgetPath, point);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBrowserLib", "EXIT browser.click via widgetpath and point");
        }
        // The pause also runs when the name is not click.
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
