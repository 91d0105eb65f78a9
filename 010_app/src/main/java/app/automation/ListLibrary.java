/*
 * Handles list operations on a widget path table. The first three methods need the path's
 * bracketed segment to be its last element. That segment is split into a path and an index table,
 * which go to getItemPosition, invokeWithTable or invokeWithTableAlt. The remaining four pass the
 * whole path to focusWidget, setWidgetEnabled, clickWidget and longPressWidget respectively. Only
 * getItem can return a value to Lua, and every call sleeps for the poll interval before returning.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListLibrary implements Library {

	private static String methodNames[] = { "getItem",
			"click",
			"scrollToRow",
			"scrollToTop",
			"scrollToEnd",
			"pull",
			"push",
	};

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {
		// Stays null unless getItem resolves an item, so every other method, and any rejected
		// path, returns nothing to Lua.
		Object[] result = null;
		final String[] widgetPath = AutomationUtil
				.toStringArray(params[0]);
		switch (methodId) {
		case 0:// return list row item
			if (params.length == 1 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable) {
				final int bracketPos = AutomationUtil
						.indexOfBracket(widgetPath);
				// In a three-element path only a bracket at position 2 is accepted; a bracket
				// earlier in the path, or none at all (-1), skips the lookup.
				if (bracketPos == widgetPath.length - 1) {
					final Object[] pathAndIndex = AutomationUtil
							.parseIndexedPath(widgetPath, bracketPos);
					final String[] path = AutomationUtil
							.toStringArray(pathAndIndex[0]);

					// If the parsed index is not a table, nothing is looked up and result remains
					// null.
					if (pathAndIndex[1] instanceof LuaTable) {
						result = AutomationLibrary.engine.getItemPosition(path,
								(LuaTable) pathAndIndex[1]);
					}
				}
			}
			break;

		// click on a row
		case 1:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				final int bracketPos = AutomationUtil
						.indexOfBracket(widgetPath);
				// Clicking a row has the same rule as getItem: the indexed segment must be last.
				if (bracketPos == widgetPath.length - 1) {
					final Object[] pathAndIndex = AutomationUtil
							.parseIndexedPath(widgetPath, bracketPos);
					final String[] path = AutomationUtil
							.toStringArray(pathAndIndex[0]);

					if (pathAndIndex[1] instanceof LuaTable)
						AutomationLibrary.engine.invokeWithTable(path,
								(LuaTable) pathAndIndex[1]);
				}
			}
			break;
		case 2:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				final int bracketPos = AutomationUtil
						.indexOfBracket(widgetPath);
				// Scrolling to a row goes through invokeWithTableAlt, with the same split of path
				// and index.
				if (bracketPos == widgetPath.length - 1) {
					final Object[] pathAndIndex = AutomationUtil
							.parseIndexedPath(widgetPath, bracketPos);
					final String[] path = AutomationUtil
							.toStringArray(pathAndIndex[0]);

					if (pathAndIndex[1] instanceof LuaTable)
						AutomationLibrary.engine.invokeWithTableAlt(path, (LuaTable) pathAndIndex[1]);
				}
			}
			break;
		case 3:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationLibrary.engine.focusWidget(widgetPath);
			}
			break;
		case 4:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationLibrary.engine.setWidgetEnabled(widgetPath);
			}
			break;
		case 5:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationLibrary.engine.clickWidget(widgetPath);
			}
			break;
		case 6:
			if (params.length == 1 && params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationLibrary.engine.longPressWidget(widgetPath);
			}
			break;

		}
		// The sleep comes before the return, so getItem also costs one poll interval.
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return result;
	}
}
