/*
 * Exposes three scripted automation calls on a text box, dispatched by their position in
 * methodNames: enterText (0) types a string, pressNext (1) submits the field and cancelText (2)
 * clears it. The widget path table in the first argument is converted to a string path once,
 * before the switch, and shared by all three cases. Each case validates its own argument count and
 * types and raises a script error on mismatch; only enterText logs its entry and exit. Completed
 * calls pause for the shared timeout and return null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation library for text box widgets
 * 
 */
public final class TextBoxLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"enterText",
		"pressNext",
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
    	String[] path = WidgetPathUtil.toStringArray(args[0]);
        switch (index) {
        	//Enter the given text into the TextBox
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextBoxLib", "ENTER textbox.enterText ");
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof String)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT textbox.enterText Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                String data =  (String)args[1];
                JasmineAutomation.typeText(path, data);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextBoxLib", "EXIT textbox.enterText ");
                break;
            }
            //Press next on the TextBox
            case 1: {
                // pressNext and cancelText take exactly one argument, the path table; the text box
                // is addressed by that path alone.
                if (args.length != 1 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable)) {
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                JasmineAutomation.submitText(path);
                break;
            }
            //Cancel the text in the TextBox
            case 2: {
                if (args.length != 1 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable)) {
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                JasmineAutomation.clearText(path);
                break;
            }
        }      
        
        // Reached by every case that does not throw, and by any index without a case, which does
        // nothing but wait.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
