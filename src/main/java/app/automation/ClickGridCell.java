/*
 * Implements a scriptable "click" on one cell of a data grid. execute checks for a widget-path
 * table and a table holding "row" and "col", and truncates both to ints. It taps the cell through
 * WidgetAutomation.tapDataGridCell, then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickGridCell implements Library
{
    private static String[]  methodNames  = { "click" };

    @Override
    public final String [] getMethods ( )
    {
        return methodNames;
    }

    @Override
    public final String getNameSpace()
    {
        return "kony.automation";
    }

    @Override
    public final Object []  execute ( int methodID , Object[] params )
    {

        String[] widgetPath;



        switch(methodID)
        {
            case 0:
                if(params.length != 2 ||
                        params[0] == LuaNil.nil || ! ( params[0] instanceof  LuaTable) ||
                        params[1] == LuaNil.nil || ! ( params[1] instanceof  LuaTable))
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);
                // Both keys must hold numbers. For example, {row = 2.0, col = 1.5} taps row 2,
                // column 1.
                int rowIndex = ((Double) ((LuaTable) params[1]).getTable("row")).intValue();
                int colIndex = ((Double) ((LuaTable) params[1]).getTable("col")).intValue();

                automation.WidgetAutomation.tapDataGridCell( widgetPath , rowIndex , colIndex);

                break;

        }


        // This runs for every methodID, so each call returns only after one poll interval.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
