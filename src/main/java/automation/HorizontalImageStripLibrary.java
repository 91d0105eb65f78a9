/*
 * Lets a script select one image in a horizontal image strip named by a path table, exposed as
 * click. Index 0 needs a path table and a numeric image index. It converts the path with
 * AutomationUtil, truncates the index and calls WidgetAutomation.selectStripImage. It then sleeps
 * for AutomationUtil's wait timeout. Wrong shapes are logged and raise Lua error 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class HorizontalImageStripLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return HorizontalImageStripLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int methodIndex, final Object[] args) {
        switch (methodIndex) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationHorizontalImageStrip", "ENTER horizontalimagestrip.click ");
                // The second argument must be a Lua number; a table or string is rejected with
                // error 202.
                if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof Double) {
                    final String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);
                    // The index is truncated, so 3.8 selects 3. No range check happens here, so
                    // out-of-range values reach selectStripImage unchanged.
                    final int imageIndex = ((Double)args[1]).intValue();
                    WidgetAutomation.selectStripImage(widgetPath, imageIndex);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationHorizontalImageStrip", "EXIT horizontalimagestrip.click ");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT horizontalimagestrip.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Only a completed selection reaches this wait; the error path throws first.
        AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
        return null;
    }
    
    static {
        HorizontalImageStripLibrary.methodNames = new String[] { "click" };
    }
}
