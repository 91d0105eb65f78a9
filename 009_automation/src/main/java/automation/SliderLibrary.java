/*
 * Exposes one scripted automation call, slide, which checks that it received a widget path table
 * and a number, turns the table into a string path and sets the slider at that path to the number
 * truncated to an int. The host finds the call through getMethods and dispatches by the name's
 * position in that array, so the array order fixes each case index in execute. Every successful
 * dispatch, and any unmatched index, waits the shared timeout before returning null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation library for slider widgets
 *
 */
public final class SliderLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"slide" 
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
        	//Slide the slider to the given value
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSliderLib", "ENTER slider.slide ");
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof Double)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT slider.slide Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                
                path = WidgetPathUtil.toStringArray(args[0]);
                // intValue truncates toward zero, so 42.9 becomes 42 and -0.7 becomes 0.
                int value = ((Double)args[1]).intValue();
                
               
                JasmineAutomation.setSliderProgress(path, value);
                
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSliderLib", " EXIT slider.slide");
                break;
            }
        }      
        
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
