/*
 * Binds a single selectItem call for picker views. It converts the widget-path table, passes the
 * second table's list field to JasmineAutomation.selectPickerItems, and then sleeps for the
 * WidgetPathUtil timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class PickerViewLib implements Library {
	
	private static String[] methodNames = new String[] {"selectItem"};

	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute( int id,  Object[] args) {
		switch (id) {
		case 0: {

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", "ENTER pickerview.selectItem ");
			// Both arguments must be non-nil tables. Any other count or type raises code 202 after
			// logging.
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable )
			{
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				// Only the list part of the second table is passed on, so entries stored under
				// keys are not included.
				JasmineAutomation.selectPickerItems( widgetPath, ((LuaTable)args[1]).list);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationPickerViewLib", " EXIT pickerview.selectItem ");
			}
			
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT pickerview.selectItem Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		}
		// Runs for every id, even one that matches no case.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}

}
