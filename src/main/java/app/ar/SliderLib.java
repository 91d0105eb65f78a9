/*
 * Handles the slider slide call: it checks a widget path table and a numeric position, sets the
 * slider's progress through WidgetAutomation, then sleeps for the wait timeout.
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

public final class SliderLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		String methodName=methodName_passed.intern();
		if (methodName == "slide") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSliderLib", "ENTER slider."+methodName+" ");
			// Exactly two arguments: a path table and a number; anything else raises error 202.
			if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
			|| args[1] == LuaNil.nil || !(args[1] instanceof Double)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT slider."+methodName+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// The number is truncated to an int, so 42.9 sets progress 42.
			WidgetAutomation.setSliderProgress(AutomationUtil.tableToStringArray(args[0]), ((Double) args[1]).intValue());
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationSliderLib", " EXIT slider."+methodName);
		}

		// Runs for every method name, unknown ones included, so each call costs one wait timeout.
		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return null;
	}

}
