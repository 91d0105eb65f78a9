/*
 * Exposes two scripted automation calls on a text area, enterText at index 0 and cancelText at
 * index 1, matching their order in methodNames. Both use the first argument, a widget path table,
 * converted to a string path before the switch; enterText then types the given string into the
 * widget and cancelText clears its content. Argument checks raise a script error on a wrong count
 * or type; successful calls wait the shared timeout and return null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation library for text area widgets
 *
 */
public final class TextAreaLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"enterText",
		"cancelText" 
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
    	// The path is built from args[0] before any argument check runs, so the conversion happens
    	// even for calls that the checks below then reject.
    	String[] path = WidgetPathUtil.toStringArray(args[0]);
        switch (index) {
        	//Enter the given text into the TextArea
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextAreaLib",
                                      "ENTER texarea.enterText ");
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof String)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT texarea.enterText Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                String data = (String)args[1];
                JasmineAutomation.typeText(path, data);
                
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextAreaLib",
                                      " EXIT texarea.enterText");
                break;
            }
          //Cancel the text in the TextArea
            case 1: {
                // cancelText accepts only the path; an extra argument such as a string makes the
                // count 2 and is rejected.
                if (args.length != 1 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable)) {
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                JasmineAutomation.clearText(path);
                break;
            }
        }      
        
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
