/*
 * Selects list items: it takes a path table and a second table and hands the second table's list
 * vector to setWidgetItems, followed by the usual poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectListItemLibrary implements Library {

	private static String methodNames[] = { "selectItem" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(final int methodId, final Object[] params) {

		switch (methodId) {

		case 0:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				// Only the list vector is passed, so nothing else stored in the table is read
				// here.
				AutomationLibrary.engine.setWidgetItems(widgetPath, ((LuaTable) params[1]).list);
			}
			break;
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
