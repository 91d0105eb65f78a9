/*
 * Implements a scriptable "click" on a widget named by a path. A plain path is tapped directly. A
 * path containing an indexed segment is first split into the container path, the item index table
 * and the inner widget IDs. The item is then fetched through ScrollWaitHelper.getSegmentItem and
 * the tap is aimed at the inner widget inside it. Either route ends with a wait of the shared poll
 * interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickTarget implements Library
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
                if(params.length != 1 || params[0] == LuaNil.nil || ! (params[0] instanceof LuaTable))
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);

                // indexOfIndexedSegment yields -1 when no segment of the path carries an index,
                // which selects the direct tap.
                if ( ( tableContainerIndex = ArgumentParser.indexOfIndexedSegment(widgetPath) ) == -1 )
                {

                    automation.WidgetAutomation.tapWidget(widgetPath);
                }
                else
                {

                    Object[] tableContainerPath = ArgumentParser.parseIndexedPath( widgetPath, tableContainerIndex );

                    // retObj[0] is the fetched item. Only a ContainerWidget can hold the inner
                    // widgets, so any other result skips the tap without an error.
                    Object[] retObj = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(tableContainerPath[0]) ,
                            (LuaTable) tableContainerPath[1]);

                    if( retObj[0] instanceof ContainerWidget)
                    {

                        String[] genericBlockIDS =  ArgumentParser.toStringArray(tableContainerPath[2]);
                        // buildArgs combines the item object with the inner IDs into the argument
                        // array that tapWidget takes.
                        automation.WidgetAutomation.tapWidget(ArgumentParser.buildArgs(retObj[0], genericBlockIDS));
                    }

                }


                break;

        }


        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
