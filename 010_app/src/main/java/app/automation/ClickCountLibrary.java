/*
 * Handles click with a widget path table and a row number, hands both to the shared driver's
 * setWidgetRow, and then pauses for the driver's poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickCountLibrary implements Library {

	private static String methodNames[] = { "click" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {

		switch (methodId) {
		case 0:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof Double) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				// A Lua number such as 3.8 becomes row 3.
				final int row = ((Double) params[1]).intValue();
				AutomationLibrary.engine.setWidgetRow(widgetPath, row);
			}
			break;
		}
		// This runs even when the arguments were rejected, so every call waits one poll interval.
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
