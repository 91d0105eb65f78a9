/*
 * Drives map widgets from scripts: tapping the map, setting its zoom level, tapping a pin, tapping
 * its callout, or dismissing a callout. Pins are located by latitude and longitude. execute
 * converts the first argument to a path up front. Each case then validates its own arguments and
 * calls the matching WidgetAutomation method. Every call ends by waiting the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapActions implements Library
{
    /**
     * methodID follows this order: 0 click, 1 zoom, 2 clickOnPin, 3 clickOnCallout, 4
     * dismissCallout.
     */
    private static String[]  methodNames  = {"click" , "zoom", "clickOnPin", "clickOnCallout", "dismissCallout"};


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

        // This conversion happens before the switch, so it runs ahead of each case's type check on
        // the same argument.
        String [] path = ArgumentParser.toStringArray( params[0] );

        switch (methodID){


            case 0:

                // For click only the path is checked; extra arguments are not rejected.
                if( params[0] == LuaNil.nil || !( params[0] instanceof LuaTable) ){
                    throw new LuaError(100, "Error", "syntax error");
                }
                automation.WidgetAutomation.tapAt(path, 0, 0);
                break;

            case 1:/*zoom(path, level)*/

                if( params.length != 2  || params[0] == LuaNil.nil || !( params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !( params[1] instanceof Double) ){
                    throw new LuaError(100, "Error", "syntax error");
                }

                // A level of 12.7 becomes 12.
                automation.WidgetAutomation.setMapZoomLevel(path, ((Double) params[1]).intValue());
                break;

            case 2:/*clickOnPin(path, {lat, lon})*/

                if( params.length != 2  || params[0] == LuaNil.nil || !( params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !( params[1] instanceof LuaTable) ){
                    throw new LuaError(100, "Error", "syntax error");
                }

                // Coordinates are read through toString and then parsed, so both numbers and
                // numeric strings work. A value whose text is not a number makes parseDouble throw
                // NumberFormatException.
                float latitude=(float) Double.parseDouble(((LuaTable)(params[1])).getTable("lat").toString());
                float longitude=(float) Double.parseDouble(((LuaTable)(params[1])).getTable("lon").toString());
                automation.WidgetAutomation.clickMapPin(path, latitude, longitude);
                break;

            case 3:/*clickOnCallout(path, {lat, lon})*/


                if( params.length != 2  || params[0] == LuaNil.nil || !( params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !( params[1] instanceof LuaTable) ){
                    throw new LuaError(100, "Error", "syntax error");
                }

                // The cast narrows each coordinate from double to float, which keeps about seven
                // significant digits.
                float lat = (float) Double.parseDouble(((LuaTable)(params[1])).getTable("lat").toString());
                float lon = (float) Double.parseDouble(((LuaTable)(params[1])).getTable("lon").toString());
                automation.WidgetAutomation.clickMapPinCallout(path, lat, lon);
                break;


            case 4:
                if( params.length != 2  || params[0] == LuaNil.nil || !( params[0] instanceof LuaTable) || params[1] == LuaNil.nil || !( params[1] instanceof LuaTable) ){
                    throw new LuaError(100, "Error", "syntax error");
                }

                // lat and lon were declared in case 3. The whole switch shares one scope, so case
                // 4 assigns them afresh.
                lat = (float) Double.parseDouble(((LuaTable)(params[1])).getTable("lat").toString());
                lon = (float) Double.parseDouble(((LuaTable)(params[1])).getTable("lon").toString());
                automation.WidgetAutomation.dismissMapCallout(path, lat, lon);

                break;

        }

        // Every call that passes its checks reaches this pause.
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
