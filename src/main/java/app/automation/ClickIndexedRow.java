/*
 * Implements a scriptable "click" that selects a list item by index. execute accepts exactly a
 * widget-path table and a number, passes the path and the index to
 * WidgetAutomation.selectListItem, then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickIndexedRow implements Library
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
                        params[1] == LuaNil.nil || ! ( params[1] instanceof Double))
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);


                // The index is truncated and boxed back into a Double, so 2.6 arrives as 2.0, a
                // whole-number Double.
                automation.WidgetAutomation.selectListItem( widgetPath , Double.valueOf(((Double) params[1]).intValue()));

                break;

        }


        // This also runs for methodIDs the switch ignores.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
