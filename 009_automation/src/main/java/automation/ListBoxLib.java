/*
 * Binds a single selectItem call that resolves a widget path from a script table and passes it,
 * with the chosen item, to JasmineAutomation.selectListItem. After that it pauses for the shared
 * timeout from WidgetPathUtil.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListBoxLib implements Library {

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
	public final Object[] execute( int id, Object[] args) {
		switch (id) {
		case 0: {

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", "ENTER listbox.selectItem ");
			// The item argument only needs to be non-nil. Its type is not checked, and it is
			// passed to selectListItem as it is.
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil)
			{
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				JasmineAutomation.selectListItem( widgetPath, args[1]);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib", " EXIT listbox.selectItem");
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT listbox.selectItem Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		}
		// Runs after the switch, so an unknown id also sleeps before returning null.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}

}
