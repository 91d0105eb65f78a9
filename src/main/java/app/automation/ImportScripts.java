/*
 * Passes a script's "importScripts" arguments unchanged to the AutomationRecorder singleton. It
 * does nothing when no recorder instance exists and returns without a pause.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

public final class ImportScripts implements Library
{

    private static String[]  methodNames  = {   "importScripts"
    };

    @Override
    public final String[] getMethods ( )
    {
        return methodNames;
    }

    @Override
    public final String getNameSpace()
    {
        return "kony.automation";
    }

    @Override
    public final Object[]  execute ( int methodID , Object[] params )
    {
        switch(methodID)
        {
            case 0:
                // The null check turns the call into a no-op when getInstance provides no
                // recorder.
                AutomationRecorder vm = AutomationRecorder.getInstance();
                if( vm != null ){
                    vm.importScripts(params);
                }
                break;

        }

        return null;
    }



}
