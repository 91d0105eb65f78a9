/*
 * Handles datagrid.click. The first table gives the widget path and the second a table with row
 * and col keys, which are passed as ints to WidgetAutomation.tapGridCell.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class DataGridLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "ENTER datagrid.click ");
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT datagrid.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            // row and col are fetched by key and cast straight to Double with no presence check,
            // so a missing or non-numeric key fails the cast. The values are truncated, so {row =
            // 2.7, col = 0} taps row 2, column 0.
            WidgetAutomation.tapGridCell(widgetPath, ((Double)((LuaTable)args[1]).getTable("row")).intValue(), ((Double)((LuaTable)args[1]).getTable("col")).intValue());
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "EXIT datagrid.click ");
        }
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
