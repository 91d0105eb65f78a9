/*
 * Taps one cell of a data grid named by a path table, exposed as click. Index 0 needs a path table
 * and an options table. The path is converted with WidgetPathUtil, and the cell's row and column
 * are read from named keys. JasmineAutomation.tapGridCell is called with the path and the cell,
 * and then the call sleeps for the shared timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class DataGridLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return DataGridLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "ENTER datagrid.click ");
                if (array.length == 2 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil && array[1] instanceof LuaTable) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    // Reads the cell from the row and col keys of the second table; {row = 2, col
                    // = 3.9} gives 2 and 3, because intValue truncates. A missing key does not
                    // yield a Double, so the cast fails.
                    final int intValue = ((Double)((LuaTable)array[1]).getTable("row")).intValue();
                    final int intValue2 = ((Double)((LuaTable)array[1]).getTable("col")).intValue();
                    JasmineAutomation.tapGridCell(stringArray, intValue, intValue2);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "EXIT datagrid.click ");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT datagrid.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        // Only a completed tap reaches this wait; bad shapes raise error 202 above.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        DataGridLibrary.methodNames = new String[] { "click" };
    }
}
