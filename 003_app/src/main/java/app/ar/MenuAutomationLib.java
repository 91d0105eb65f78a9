/*
 * Handles "open" and "click" actions for the options menu. "open" opens the menu without reading
 * any arguments. "click" requires a string as the first argument and passes it to
 * WidgetAutomation.removeMenuItem, and raises a script error with code 202 otherwise.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class MenuAutomationLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		switch (methodName.intern()) {
		case "open":
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.open");
			WidgetAutomation.openOptionsMenu2();
			// The break keeps "open" from falling into the argument checks of "click".
			break;
		case "click":
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.click");
			if (params[0] != LuaNil.nil && params[0] instanceof String) {
				WidgetAutomation.removeMenuItem((String) params[0]);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib",
						"EXIT menu.click via String param");
			} else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
						"EXIT menu.click via syntaxError");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
		}
		// Both actions, and any unrecognised method name, pause here for the default timeout.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}
}
