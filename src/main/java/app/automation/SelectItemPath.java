/*
 * Implements a scriptable "selectItem" that sets the chosen values of a widget. execute takes a
 * path and a table of values. It finds the widget directly or, for a path with an indexed segment,
 * inside the item fetched through ScrollWaitHelper.getSegmentItem. It passes the table's list part
 * to WidgetAutomation.selectPickerValues, then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectItemPath implements Library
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
        int tableContainerIndex;


        switch(methodID)
        {
            case 0:
                // The second argument is only checked for nil. A non-table value fails the
                // LuaTable cast below with a ClassCastException rather than the script error.
                if(    params.length != 2 || params[0] == LuaNil.nil || ! (params[0] instanceof LuaTable) || params[1] == LuaNil.nil)
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);

                if ( ( tableContainerIndex = ArgumentParser.indexOfIndexedSegment(widgetPath) ) == -1 )
                {

                    // Only the list part of the table is passed, so keyed entries are left out.
                    // {"a", "b"} passes the values a and b in order.
                    automation.WidgetAutomation.selectPickerValues(widgetPath, ((LuaTable) params[1]).list);
                }
                else
                {

                    /*
                    the result will contain :
                    [ tableContainer, tableContainer_gblockids, genericblock_gblockids]
                     */
                    Object[] tableContainerPath = ArgumentParser.parseIndexedPath(widgetPath, tableContainerIndex);

                    Object[] retObj = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(tableContainerPath[0]),
                            (LuaTable) tableContainerPath[1]);
                    // A non-container result skips the selection without an error.
                    if( retObj[0] instanceof ContainerWidget)
                    {
                        String[] genericBlockIDS =  ArgumentParser.toStringArray(tableContainerPath[2]);
                        automation.WidgetAutomation.selectPickerValues(ArgumentParser.buildArgs(retObj[0], genericBlockIDS), ((LuaTable) params[1]).list);
                    }


                }

                break;

        }


        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
