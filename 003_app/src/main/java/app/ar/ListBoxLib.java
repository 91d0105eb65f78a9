/*
 * Handles the list box selectItem call: it checks a widget path table and a non-nil item, asks
 * WidgetAutomation to select that item, then sleeps for the default wait.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListBoxLib extends JSLibrary {
	
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(String methodName_passed, final Object[] args) {
		// Interned so that == can match the literal below.
		String methodName=methodName_passed.intern();
		if(methodName=="selectItem") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", "ENTER listbox."+methodName+" ");
			// args[1] can be any non-nil value and is passed on unchanged.
			if(args.length != 2 || args[0] == null || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
			|| args[1] == LuaNil.nil) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT listbox."+methodName+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			
			WidgetAutomation.selectListItem(AutomationUtil.toStringArray(args[0]), args[1]);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", " EXIT listbox."+methodName);
		}
		// Runs for every method name, unknown ones included, so each call costs one default wait.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;

	}

}
