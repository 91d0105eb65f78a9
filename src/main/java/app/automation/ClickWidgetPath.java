/*
 * Implements a scriptable "click" that taps a widget by path. execute needs exactly one path table
 * and taps it directly when no segment is indexed. Otherwise it resolves the indexed container
 * item with ScrollWaitHelper.getSegmentItem and taps the inner widget found by the remaining IDs.
 * Each call then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickWidgetPath implements Library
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
                // Only a single table argument is accepted. A nil, a non-table or an extra
                // argument raises the script error with code 100.
                if(params.length != 1 || params[0] == LuaNil.nil || ! (params[0] instanceof LuaTable))
                {
                    throw new LuaError(100, "Error", "syntax error");
                }

                widgetPath = ArgumentParser.toStringArray(params[0]);

                // A result of -1 means no path segment is indexed, so the whole path names one
                // widget.
                if ( ( tableContainerIndex = ArgumentParser.indexOfIndexedSegment(widgetPath) ) == -1 )
                {

                    automation.WidgetAutomation.tapWidget(widgetPath);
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
                    // A non-container result leaves the tap undone without an error.
                    if( retObj[0] instanceof ContainerWidget)
                    {
                        String[] genericBlockIDS =  ArgumentParser.toStringArray(tableContainerPath[2]);
                        // buildArgs pairs the item object with the inner IDs, so tapWidget can
                        // locate the widget inside that item.
                        automation.WidgetAutomation.tapWidget(ArgumentParser.buildArgs(retObj[0], genericBlockIDS));
                    }


                }

                break;

        }


        // This runs for every methodID, so callers always wait one poll interval.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
