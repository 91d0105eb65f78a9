package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * This kony.automation DataGrid interface implementation class for android
 */
public final class AutomationDataGridLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This datagrid method takes a row and cell value and execute cell click
     * @param methodName datagrid click method is take as identifier
     * @param params array of parameter used for cell click
     */

    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        final String method = methodName.intern();
        if (method == "click") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "ENTER datagrid.click ");
            if ((params.length != 2) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance()
                .log(1, "AutomationThread", "EXIT datagrid.click Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                        "Invalid number of arguments passed");
            } else {
                final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                // The second table must have numeric "row" and "col" keys. A missing key is not
                // checked here, so the Double cast fails or throws ClassCastException instead of
                // the 202 error.
                final int row = ((Double) ((LuaTable) params[1]).getTable("row")).intValue();
                // Double values are truncated toward zero by intValue, so 2.7 becomes column 2.
                final int column = ((Double) ((LuaTable) params[1]).getTable("col")).intValue();
                automation.WidgetAutomation.tapDataGridCell(widgetPath, row, column);

                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationDataGridLib", "EXIT datagrid.click ");

            }
        }
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }
}
