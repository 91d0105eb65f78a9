/*
 * Handles click with a widget path table and a column number, forwarding them to the shared
 * driver's setWidgetColumn. A poll-interval pause ends every call, including calls whose arguments
 * fail the checks.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickIndexLibrary implements Library {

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
				// Fractions are truncated, so 1.5 selects column 1.
				final int column = ((Double) params[1]).intValue();
				AutomationLibrary.engine.setWidgetColumn(widgetPath, column);// pass column to
															// engine
			}
			break;
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
