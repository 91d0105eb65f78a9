/*
 * Handles the picker view selectItem call. It needs a LuaTable widget path and a second LuaTable
 * of selections, passes the path and that table's list to WidgetAutomation.selectPickerValues,
 * then sleeps for the shared wait interval and waits for the main thread. Any other name skips
 * straight to the sleep and wait and returns null.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class PickerViewLib extends JSLibrary {


	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	final public Object[] execute(String functionName, Object [] args) {
		functionName = functionName.intern();
		if (functionName == "selectItem") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", "ENTER pickerview.selectItem ");
			//Validate arguments length
			if (args.length != 2 || args[0] == LuaNil.nil  || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT pickerview.selectItem Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

			}
			String[] path = WidgetUtil.toStringArray(args[0]);
			LuaTable pickerviewIndex = (LuaTable) args[1];
			// Only the table's list part is passed, so values stored under keys in its map are not
			// forwarded.
			automation.WidgetAutomation.selectPickerValues(path, pickerviewIndex.list);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", " EXIT pickerview.selectItem ");
		}

		// Same interval as the other widget libraries, set by automation.defaultWaitTime.
		AutomationWaiter.sleepMillis(WidgetUtil.getWaitIntervalMs());
		KonyMain.waitForMainThread();
		return null;
	}
}
