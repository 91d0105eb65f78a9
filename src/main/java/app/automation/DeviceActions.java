/*
 * Exposes device-level actions to scripts: pressing the back key or setting the screen
 * orientation. Each call ends with a wait of the shared poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;

public final class DeviceActions implements Library
{
    private static String[]  methodNames  = { "deviceBack" ,
            "rotate"  };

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



        switch(methodID)
        {
            case 0:


                automation.AutomationUtils.pressBack();


                break;
            case 1:


                // The first argument is cast to Double and truncated, so 1.0 and 1.9 both select
                // choice 1. What each choice means is decided by setScreenOrientation.
                int orientationChoice =  ((Double)params[0]).intValue();


                automation.AutomationUtils.setScreenOrientation(orientationChoice);

                break;



        }


        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;

    }

}
