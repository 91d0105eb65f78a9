/*
 * Exposes one scripted automation call, toggle, which requires exactly one argument that is a
 * widget path table, converts it to a string path and flips the switch widget found there. Each
 * name's position in methodNames is the index execute switches on. Invalid arguments are logged
 * and raised as a script error before any wait; otherwise the call pauses for the shared timeout
 * and returns null, so the script receives no value.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation library for switch widgets
 *
 */
public final class SwitchLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"toggle" 
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }
    
    /**
     * gets the nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(int index, Object[] args) {
    	
    	Object returnObjectArr[] = null;
    	String[] path = null;
        switch (index) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSwitchLib", "ENTER switch.toggle ");
                if (args.length != 1 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT switch.toggle Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                path = WidgetPathUtil.toStringArray(args[0]);
               
                JasmineAutomation.toggleSwitch(path);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSwitchLib", " EXIT switch.toggle");
                break;
            }
        }
        
        // The pause also runs when the index matches no case.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
