/*
 * Accepts script scroll calls: scroll between two points, scroll to a widget, scroll to the top,
 * and scroll to the end. execute checks each method's arguments, converts the widget path and, for
 * "scroll", the two points, then waits the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollWidget implements Library
{
    /**
     * methodID follows this order, from 0 for scroll to 3 for scrollToEnd.
     */
    private static String[]  methodNames  = {   "scroll",
            "scrollToWidget",
            "scrollToTop",
            "scrollToEnd"
    };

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
                // Unlike the other libraries, a failed check here raises no error; the call simply
                // goes on to the pause.
                if(    params.length == 4 && params[0] != LuaNil.nil && (params[0] instanceof  LuaTable)
                        && params[1] != LuaNil.nil && ( params[1] instanceof  LuaTable)
                        && params[2] != LuaNil.nil && ((params[2] instanceof  LuaTable))
                        && params[3] != LuaNil.nil && ( params[3] instanceof  LuaTable)
                        )
                {
                    widgetPath = ArgumentParser.toStringArray(params[0]);


                    // The two points come from the list parts of the second and fourth tables.
                    Vector fromPointVector = ((LuaTable)params[1]).list;
                    Vector toPointVector = ((LuaTable)params[3]).list;

                    // the parsed points are not used further
                    float fromPoint [] = new float[2];
                    float toPoint [] = new float[2];

                    // Each of the first two list entries must be a Double. For example, {100, 250}
                    // gives {100.0f, 250.0f}.
                    for ( int p = 0 ; p < 2 ; p++ ){
                        fromPoint[p] = ((Double) fromPointVector.get(p)).floatValue();
                        toPoint[p] = ((Double) toPointVector.get(p)).floatValue();

                    }
                }


                break;
            case 1:

                // Methods 1 to 3 take the path as the first argument; the argument count is not
                // checked here.
                if (params[0] != LuaNil.nil && (params[0] instanceof LuaTable)) {
                    widgetPath = ArgumentParser.toStringArray(params[0]);
                }

                break;
            case 2:

                if (params[0] != LuaNil.nil && (params[0] instanceof LuaTable)) {
                    widgetPath = ArgumentParser.toStringArray(params[0]);
                }

                break;

            case 3:
                if (params[0] != LuaNil.nil && (params[0] instanceof LuaTable)) {
                    widgetPath = ArgumentParser.toStringArray(params[0]);
                }

                break;



        }


        // Every call reaches this pause, including calls whose arguments failed the checks.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
