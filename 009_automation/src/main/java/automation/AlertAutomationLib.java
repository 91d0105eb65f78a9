/*
 * Maps index 0 of execute to "click", which hands a dialog button index to
 * JasmineAutomation.pressDialogButton and then waits the configured timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class AlertAutomationLib implements Library {

	/**
	 * An entry's position is the methodIdx that execute receives.
	 */
	private static String[] methodNames = {"click"};	

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace(){
		return "kony.automation";
	}

	public final Object[] execute(int methodIdx, Object[] params){
    switch(methodIdx){
			case 0://click
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER alert.click");
				// Lua numbers arrive as Double, and intValue truncates, so 1.9 selects 1.
				if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof Double) {
					JasmineAutomation.pressDialogButton(((Double)params[0]).intValue());
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
				}
				else if (params.length == 0) {
					// With no arguments the call falls back to index 0.
					JasmineAutomation.pressDialogButton(0);
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
				}
				else {
					KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				}
				break;
      default:
        break;    
		}
		// Every path that does not throw reaches this wait, an unknown index included; the error
		// branch skips it.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}

}
