/*
 * Handles the list box selectItem call. It checks for a LuaTable widget path and a non-nil value,
 * turns the path into a String array and passes both to WidgetAutomation.selectListItem. Every
 * call then sleeps for the shared wait interval and waits for the main thread before returning
 * null, even one with an unrecognized name.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class ListBoxLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String functionName, Object[] args) {
		functionName = functionName.intern();
		if (functionName == "selectItem") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", "ENTER listbox.selectItem ");
			//Validate arguments
			if (args.length != 2 || args[0] == LuaNil.nil  || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT listbox.selectItem Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

			}
			String[] path = WidgetUtil.toStringArray(args[0]);
			// The value in args[1] is passed unconverted, so its type is not checked here.
			automation.WidgetAutomation.selectListItem(path,args[1]);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", " EXIT listbox.selectItem");
		}
		

		// The sleep uses the interval set through automation.defaultWaitTime, so raising that
		// value slows every list box call.
		AutomationWaiter.sleepMillis(WidgetUtil.getWaitIntervalMs());
		KonyMain.waitForMainThread();
		return null;
	}
}
