/*
 * Implements a scriptable "click" that sets a radio-button choice. execute takes a widget path and
 * a non-nil value. It resolves the widget directly or, for a path with an indexed segment, through
 * the item fetched by ScrollWaitHelper.getSegmentItem. It passes the value on to
 * WidgetAutomation.selectRadioButton, then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickWidget implements Library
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
        int tableContainerIndex;


        switch(methodID)
        {
            case 0:
                // The second argument may be any non-nil type; it goes to selectRadioButton
                // unchanged.
                if(params.length != 2 || params[0] == LuaNil.nil || ! ( params[0] instanceof LuaTable) || params[1] == LuaNil.nil)
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);

                if ( ( tableContainerIndex = ArgumentParser.indexOfIndexedSegment(widgetPath) ) == -1 )
                {

                    automation.WidgetAutomation.selectRadioButton(widgetPath, params[1]);
                }
                else
                {


                    // This yields the container path, the table that locates the item, and the
                    // inner widget IDs, in that order.
                    Object[] tableContainerPath = ArgumentParser.parseIndexedPath(widgetPath, tableContainerIndex);

                    Object[] retObj = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(tableContainerPath[0]) ,
                            (LuaTable) tableContainerPath[1]);
                    // If the fetched item is not a ContainerWidget, no selection is made and no
                    // error is raised, but the pause below still runs.
                    if( retObj[0] instanceof ContainerWidget)
                    {
                        String[] genericBlockIDS =  ArgumentParser.toStringArray(tableContainerPath[2]);
                        automation.WidgetAutomation.selectRadioButton(ArgumentParser.buildArgs(retObj[0], genericBlockIDS), params[1]);
                    }


                }

                break;

        }


        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
