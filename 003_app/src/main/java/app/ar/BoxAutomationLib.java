/*
 * Exposes a "click" action that taps a widget located by a path. The first argument must be a
 * script table, which is converted to a string array and passed to WidgetAutomation.tapWidget.
 * Other arguments raise a script error with code 202, and afterwards every call sleeps for the
 * default timeout.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class BoxAutomationLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		switch (methodName.intern()) {
		case "click":
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib",
										"ENTER box.click via widget path");
				String widgetPath[] = AutomationUtil.toStringArray(params[0]);
				WidgetAutomation.tapWidget(widgetPath);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib", "EXIT box.click ");
			} else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT box.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
		}
		// Method names other than "click" skip the switch and still pause here before returning
		// null.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}
}
