/*
 * Provides a Lua click command that takes a widget path table and a string and passes both to
 * WidgetAutomation.selectListItem. Unlike the other click variants, it does no indexed-row
 * resolution of the path. It then sleeps for the poll interval and returns no values.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickTextLibrary implements Library {

	private static String[] methodNames;

	static {
		ClickTextLibrary.methodNames = new String[] {
			"click"
		};
	}

	@Override
	public final String[] getMethods() {
		return ClickTextLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		switch (commandIndex) {
			// click
			case 0: {
				// Both a table path and a string are required, in that order.
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					automation.WidgetAutomation.selectListItem(ArgumentParser.toStringArray(inputParams[0]), (String)inputParams[1]);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			default: {
				break;
			}
		}
		automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
		return null;
	}

}
