/*
 * Converts the group's widget-path table, hands it with the chosen value to
 * JasmineAutomation.selectRadioButton, then waits for the WidgetPathUtil timeout before returning
 * null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Binding of radiobuttongroup.click() API.
 *
 */
public final class RadioGroupLib implements Library {

	private static String[] methodNames = new String[] {"click"};
	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(int id,  Object[] args) {
		switch (id) {
		case 0: {

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", "ENTER radiobuttongroup.click ");
			// The second argument only has to be non-nil. It is passed on unchecked, so its type
			// and meaning are left to selectRadioButton.
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil)
			{
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				JasmineAutomation.selectRadioButton( widgetPath, args[1]);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRadioGroupLib", " EXIT radiobuttongroup.click");
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT radiobuttongroup.click Invalid number of arguments passed");
				// Code 202 is raised for a wrong count, a nil or non-table path, or a nil
				// selection.
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		}
		// An id that matches no case still waits here.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}

}
