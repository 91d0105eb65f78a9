/*
 * Exposes a "toggle" automation command to scripts under the namespace given by getNameSpace.
 * execute checks that the only argument is a LuaTable holding the widget path. It converts that
 * table to a string array and hands it to WidgetAutomation.toggleSwitch, logging entry and exit.
 */
package app.ar;

import automation.AutomationUtil;
import automation.AutomationWaits;
import automation.WidgetAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SwitchAutomationLib extends JSLibrary {
	
	/**
	 * Returns the namespace of Library. kony.automation represents automation mobile framework
	 */
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	/**
	 * Executes the given automation command
	 */
	@Override
	public Object[] execute(String eventname, Object[] params) {
		
		switch (eventname.intern()) {
	
		case "toggle":
			
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSwitchLib", "ENTER switch.toggle ");
			// Exactly one argument is allowed; nil or any non-table value throws before any widget
			// is touched.
			if (params.length != 1 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
				LuaError error = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT switch.toggle Invalid number of arguments passed");
				throw error;
			} else {		
				String[] widgetPath = AutomationUtil.tableToStringArray(params[0]);
				WidgetAutomation.toggleSwitch(widgetPath);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSwitchLib", " EXIT switch.toggle");
			}
			break;
			
		default:
			break;
		}

		// Reached by every call that does not throw, including unknown event names, which do
		// nothing but still wait the configured timeout before returning null.
		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return null;
	}
}
