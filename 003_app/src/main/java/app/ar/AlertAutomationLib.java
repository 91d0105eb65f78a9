/*
 * Exposes a "click" action in the automation namespace that presses a dialog button. A numeric
 * argument selects the button index, no argument selects button 0, and anything else raises a
 * script error with code 202. Every call then sleeps for the default automation timeout before
 * returning null.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class AlertAutomationLib extends JSLibrary
{
	@Override
	public final String getNameSpace(){
		return "kony.automation";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params){
		switch (methodName.intern()) {
		case "click":
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER alert.click");
			// A Double from the script is truncated by intValue, so 1.9 selects button 1.
			if (params.length == 1 && params[0] !=  LuaNil.nil && params[0] instanceof Double) {
				WidgetAutomation.clickDialogButton(((Double)params[0]).intValue());
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via input value");
			}else if(params.length == 0){
				WidgetAutomation.clickDialogButton(0);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT alert.click via zero params");
			}else{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT alert.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}
}
