/*
 * Handles the radio group click call. It checks for a LuaTable path and a non-nil selection value,
 * converts the path with AutomationUtil.tableToStringArray and passes both to
 * WidgetAutomation.selectRadioButton. Afterward it sleeps for AutomationUtil.getWaitTimeout() and
 * waits for the main thread, even for names it does not recognize.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class RadioGroupLib extends JSLibrary {

	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	final public  Object[] execute(String functionName, Object [] args) {
		functionName = functionName.intern();
		if (functionName == "click") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", "ENTER radiobuttongroup.click ");
			//Validate arguments length
			if (args.length != 2 || args[0] == LuaNil.nil  || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT radiobuttongroup.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

			}
			// This library converts paths with AutomationUtil rather than WidgetUtil, so a change
			// to path handling has to be made in both places.
			String[] path = automation.AutomationUtil.tableToStringArray(args[0]);
			// args[1] is forwarded as it came, so any non-nil type reaches selectRadioButton.
			automation.WidgetAutomation.selectRadioButton(path,args[1]);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", " EXIT radiobuttongroup.click");
		}

		// The pause length comes from AutomationUtil.getWaitTimeout, not
		// WidgetUtil.getWaitIntervalMs.
		automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
		KonyMain.waitForMainThread();
		return null;
	}
}
