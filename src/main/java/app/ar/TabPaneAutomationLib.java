/*
 * Exposes a "click" automation command that selects a tab in a tab pane widget. execute requires
 * two arguments: a LuaTable holding the widget path and a String tab name. It converts the path to
 * a string array and calls WidgetAutomation.selectTab. Like any event name that does not throw, it
 * then waits the configured timeout and returns null.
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

public final class TabPaneAutomationLib extends JSLibrary {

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
	public Object[] execute(String eventName, Object[] args) {

		switch (eventName.intern()) {

		case "click":

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTabPaneLib", "ENTER tabpane.click ");
			// An argument count other than two, or either argument being nil or of the wrong type,
			// raises a LuaError after a log line.
			if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof String)) {
				LuaError error = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT tabpane.click Invalid number of arguments passed");
				throw error;
			} else {
				String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);
				String tabName = (String) args[1];
				WidgetAutomation.selectTab(widgetPath, tabName);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTabPaneLib", " EXIT tabpane.click ");
			}

			break;

		default:
			break;
		}
		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return null;
	}
}
