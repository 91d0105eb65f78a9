/*
 * Turns script calls into touch gestures on a widget: tap, swipe, long press, pinch and pan.
 * execute first checks that the first argument is a path table and resolves it once for all
 * gestures. A path with an indexed segment is replaced by the inner widget of the item returned
 * from ScrollWaitHelper.getSegmentItem. Each case then checks its own argument count and types,
 * reads optional settings with defaults, and passes the resolved target to the matching
 * GestureDispatcher method. Every call that passes the checks ends with a pause of the shared poll
 * interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class GestureActions implements Library
{
    /**
     * This order defines methodID: 0 tap, 1 swipe, 2 long press, 3 pinch, 4 pan.
     */
    private static String[] methodNames  = {
            "applyTapGesture",
            "swipe" ,
            "longPress" ,
            "pinch" ,
            "pan"
    };

    @Override
    public final String [] getMethods() {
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

        // Declared as Object[] because it holds either the path strings or the array that
        // buildArgs builds for an item inside an indexed container.
        Object[] widgetPath ;
        int tableContainerIndex;



        // This check covers every method and runs before the per-gesture checks. As a result the
        // path is resolved even when a later check rejects the call.
        if( params[0] == LuaNil.nil || ! ( params[0] instanceof LuaTable))
        {
            throw new LuaError(100, "Error", "syntax error");
        }

        else
        {

            widgetPath = ArgumentParser.toStringArray( params[0] );
            if ((tableContainerIndex = ArgumentParser.indexOfIndexedSegment((String[]) widgetPath)) != -1) {

                Object[] tableContainerPath = ArgumentParser.parseIndexedPath( (String[]) widgetPath, tableContainerIndex);

                Object[] retObj = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(tableContainerPath[0]),
                        (LuaTable) tableContainerPath[1]);
                // If the fetched item is not a ContainerWidget, widgetPath keeps the original path
                // strings and the gesture targets that path.
                if (retObj[0] instanceof ContainerWidget) {

                    String[] genericBlockIDS = ArgumentParser.toStringArray(tableContainerPath[2]);
                    widgetPath = ArgumentParser.buildArgs(retObj[0], genericBlockIDS);
                }

            }

            switch ( methodID )
            {

                case 0:


                    if(params.length != 2 || params[1] == LuaNil.nil || ! ( params[1] instanceof LuaTable))
                    {
                        throw new LuaError(100, "Error", "syntax error");
                    }


                    // point stays {null, null} unless the settings carry a "point" list, so the
                    // dispatcher receives nulls when no point is given.
                    Double point[] = new Double[2];
                    // These defaults apply when the settings omit the key: one finger and one tap.
                    int fingers = 1;
                    int taps = 1;


                    LuaTable gestureSettings = (LuaTable) params[1];

                    if(gestureSettings.getTable("point") != LuaNil.nil)
                    {
                        LuaTable pointArg = (LuaTable) gestureSettings.getTable("point");
                        // The first two entries of the point list are read as Double. For example,
                        // {10, 20} gives a point of {10.0, 20.0}.
                        point[0] = (Double) pointArg.list.get(0);
                        point[1] = (Double) pointArg.list.get(1);
                    }

                    if(gestureSettings.getTable("fingers") != LuaNil.nil)
                    {
                        // Numbers are truncated, so fingers = 2.9 becomes 2.
                        fingers = ( (Double) gestureSettings.getTable("fingers") ).intValue();
                    }

                    if(gestureSettings.getTable("taps") != LuaNil.nil)
                    {
                        taps = ( (Double) gestureSettings.getTable("taps") ).intValue();
                    }


                    automation.GestureDispatcher.fireTap(widgetPath, point, fingers, taps);



                    break;
                case 1:

                    if(params.length != 2 || params[1] == LuaNil.nil || ! ( params[1] instanceof LuaTable))
                    {
                        throw new LuaError(100, "Error", "syntax error");
                    }

                    // The variables declared in case 0 are in scope here because all cases share
                    // the switch's scope. They are not definitely assigned on this path, so each
                    // must be assigned again.
                    point = new Double[2];
                    fingers = 1;
                    // Direction defaults to 0 when swipeDirection is missing; its numbering is
                    // defined by GestureDispatcher.fireSwipe.
                    int swipeDirection =0;
                    gestureSettings = ( LuaTable ) params[1];
                    if(gestureSettings.getTable("point") != LuaNil.nil)
                    {
                        LuaTable pointArg = (LuaTable) gestureSettings.getTable("point");
                        point[0] = (Double) pointArg.list.get(0);
                        point[1] = (Double) pointArg.list.get(1);
                    }

                    if(gestureSettings.getTable("fingers") != LuaNil.nil)
                    {
                        fingers = ( (Double) gestureSettings.getTable("fingers") ).intValue();
                    }

                    if(gestureSettings.getTable("swipeDirection") != LuaNil.nil)
                    {
                        swipeDirection = ( (Double) gestureSettings.getTable("swipeDirection") ).intValue();
                    }


                    automation.GestureDispatcher.fireSwipe( widgetPath, point, fingers, swipeDirection );



                    break;
                case 2:

                    if(params.length != 2 || params[1] == LuaNil.nil || ! ( params[1] instanceof LuaTable))
                    {
                        throw new LuaError(100, "Error", "syntax error");
                    }



                    // Only the point is configurable for a long press. The dispatcher always gets
                    // a fixed third argument of 1.
                    point = new Double[2];

                    LuaTable longPressArgument = (LuaTable) params[1];
                    if(longPressArgument.getTable("point") != LuaNil.nil)
                    {
                        LuaTable pointArg = (LuaTable) longPressArgument.getTable("point");
                        point[0] = (Double) pointArg.list.get(0);
                        point[1] = (Double) pointArg.list.get(1);
                    }


                    automation.GestureDispatcher.fireLongPress(widgetPath, point, 1);



                    break;
                case 3:

                    // Pinch needs four arguments: the path and three tables. The third one's list
                    // is passed on as the steps between the begin and the end.
                    if(params.length != 4 ||
                            params[1] == LuaNil.nil || ! ( params[1] instanceof LuaTable) ||
                            params[2] == LuaNil.nil || ! ( params[2] instanceof LuaTable) ||
                            params[3] == LuaNil.nil || ! ( params[3] instanceof LuaTable))
                    {
                        throw new LuaError(100, "Error", "syntax error");
                    }

                    // The three tables go to fireScale as given, together with a constant 1.
                    automation.GestureDispatcher.fireScale(widgetPath, (LuaTable) params[1], (LuaTable) params[2], (LuaTable) params[3], 1);
                    break;

                case 4:

                    // Pan takes the path, three tables and a number. The number is truncated
                    // before fireScroll receives it, so 4.5 becomes 4.
                    if(params.length != 5 ||
                            params[1] == LuaNil.nil || ! ( params[1] instanceof LuaTable ) ||
                            params[2] == LuaNil.nil || ! ( params[2] instanceof LuaTable ) ||
                            params[3] == LuaNil.nil || ! ( params[3] instanceof LuaTable ) ||
                            params[4] == LuaNil.nil || ! ( params[4] instanceof Double ) )
                    {
                        throw new LuaError(100, "Error", "syntax error");
                    }

                    automation.GestureDispatcher.fireScroll(widgetPath, (LuaTable) params[1], (LuaTable) params[2],
                            (LuaTable) params[3], ((Double) params[4]).intValue());
                    break;


            }

        }


        // Calls that fail a check throw before they reach this pause.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
