/*
 * Exposes one scripted automation call, click, which takes a tab pane's widget path table and a
 * tab title string and asks the automation driver to tap the tab with that title. Arguments are
 * checked for count and type first; a mismatch is logged and raised as a script error with no
 * wait. After a tap the call sleeps for the shared timeout and returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Automation library for tab pane widgets
 *
 */
public final class TabPaneLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"click" 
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
        	//Click on the given tab with a particular title
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTabPaneLib", "ENTER tabpane.click ");
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof String)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT tabpane.click Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                
                path = WidgetPathUtil.toStringArray(args[0]);
                String tabId = (String) args[1];
                JasmineAutomation.tapTabByTitle(path,tabId);
                
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTabPaneLib", " EXIT tabpane.click ");
                break;
            }
        }      
        
        // Runs after the switch, so unmatched indexes also wait; validation errors skip it because
        // they throw first.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
