package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * Class for Alert JSLibrary to fire actions
 * Contains function definitions for JSLibrary functions
 */
public final class KonyAutomationLib extends JSLibrary  {
	/**
	 * Invoked during Initialization to get the String
	 * using which the module can be accessed.
	 */
	@Override
	public final String getNameSpace() {
		
		return "kony.automation";
	}

	/**
	 * JSLibrary level execution
	 *
	 * @param argument
	 *            - JavaScript function name
	 * @param params
	 *            - Array of arguments
	 * @return - always null
	 */
	@Override
	public final Object[] execute(String argument, Object[] params){
		// Interning lets == match the literal below.
		argument = argument.intern();
		if(argument == "click"){
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER alert.click");
			// click takes one Double index or no arguments, meaning index 0. Anything else,
			// including one non-Double argument, throws LuaError 202.
			if (((params.length == 1) && (params[0] != LuaNil.nil) && (params[0] instanceof Double)) ) {
				int index = ((Number)params[0]).intValue();
				automation.WidgetAutomation.pressDialogButton(index);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
			} else if (params.length == 0){
				automation.WidgetAutomation.pressDialogButton(0);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
			} else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
    	// Every call, not only click, waits the configured interval before returning null.
    	automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
		KonyMain.waitForMainThread();
		return null;
	}
}
