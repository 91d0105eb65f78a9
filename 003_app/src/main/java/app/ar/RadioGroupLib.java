/*
 * Handles the radio group click call: it checks a widget path table and a non-nil value, asks
 * WidgetAutomation to select that radio button, then sleeps for the default wait.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class RadioGroupLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		String methodName=methodName_passed.intern();
		if (methodName == "click") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", "ENTER radiobuttongroup."+methodName+" ");
			// args[1] can be any non-nil value; the path must be a non-null, non-nil table.
			if(args.length != 2 || args[0] == null || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
			|| args[1] == LuaNil.nil) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT radiobuttongroup."+methodName+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// The path table is converted to strings before the call, and args[1] is passed as it
			// came.
			WidgetAutomation.selectRadioButton(
					AutomationUtil.toStringArray(args[0]), args[1]);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", " EXIT radiobuttongroup."+methodName);
		}
		// Runs for every method name, unknown ones included, so each call costs one default wait.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}

}
