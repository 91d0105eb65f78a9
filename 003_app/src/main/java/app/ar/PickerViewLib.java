/*
 * Handles the picker view selectItem call: it checks a widget path table and a table of values,
 * passes the path and the values to WidgetAutomation, then sleeps for the default wait.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class PickerViewLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		String methodName=methodName_passed.intern();
		if (methodName == "selectItem") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", "ENTER pickerview."+ methodName+" ");
			// A null args[0] fails the instanceof test, so a null path is rejected here as well.
			if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
			|| args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT pickerview."+methodName+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			
			// Only the list field of the second table is passed on; other entries of that table
			// are not read here.
			WidgetAutomation.selectPickerValues(AutomationUtil.toStringArray(args[0]),((LuaTable)args[1]).list);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", " EXIT pickerview."+methodName+" ");
		}

		// Runs for every method name, unknown ones included, so each call costs one default wait.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}

}
