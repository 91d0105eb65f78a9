/*
 * Implements a scriptable "selectItem" on a list widget. execute takes a path table and any
 * non-nil value and passes both to WidgetAutomation.selectListItem without resolving indexed
 * segments. It then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectItemWidget implements Library
{
    private static String[]  methodNames  = { "selectItem" };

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
                if(params.length != 2 || params[0] == LuaNil.nil || ! (params[0] instanceof LuaTable)  || params[1] == LuaNil.nil )
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);


                // The value goes through as given, whether a table or a number, unlike the
                // index-based row click, which truncates its number first.
                automation.WidgetAutomation.selectListItem( widgetPath , params[1] );


                break;

        }


        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
