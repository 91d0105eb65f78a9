/*
 * Selects an item by forwarding a widget path and any non-nil second argument to setWidgetData,
 * and then waits for the poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectItemLibrary2 implements Library {

	private static String methodNames[] = { "selectItem" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {

		switch (methodId) {
		case 0:
			// The second argument has no type check, so a number, string or table is passed
			// through as is.
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				AutomationLibrary.engine.setWidgetData(widgetPath, params[1]);
			}
			break;
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;

	}
}
