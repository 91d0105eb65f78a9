/*
 * Clicks a widget named by a Lua path table. A path with no indexed segment goes straight to
 * scrollToOrigin. Otherwise parseIndexedPath splits it into a leading path, an index table and a
 * remaining path. getItemPosition resolves the indexed item, and that item is prepended to the
 * remaining path for a second scrollToOrigin call, made while the driver's bypassed flag is
 * raised. A poll-interval sleep ends every call.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickPathLibrary2 implements Library {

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
			if (params.length == 1 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				final int bracketPos = AutomationUtil
						.indexOfBracket(widgetPath);
				// The value -1 means the path has no bracketed segment.
				if (bracketPos == -1) {
					AutomationLibrary.engine.scrollToOrigin(widgetPath);// just plain click
														// on widget
				} else {
					// resolve the indexed item, then click through it with the bypass flag set
					final Object[] pathAndIndex = AutomationUtil
							.parseIndexedPath(widgetPath, bracketPos);
					final Object[] result = AutomationLibrary.engine.getItemPosition(
							AutomationUtil
									.toStringArray(pathAndIndex[0]),
							(LuaTable) pathAndIndex[1]);
					// Items that do not resolve to a ContainerWidget are skipped without any notice.
					if (result[0] instanceof com.solvavo.api.ui.ContainerWidget) {
						final String[] remainingPath = AutomationUtil
								.toStringArray(pathAndIndex[2]);
						final Object[] completePath = AutomationUtil
								.prependArg(result[0], remainingPath);
						// bypassed is shared driver state, so it is raised right before this one
						// call and lowered right after it.
						AutomationLibrary.engine.bypassed = true;
						AutomationLibrary.engine.scrollToOrigin(completePath);
						AutomationLibrary.engine.bypassed = false;
					}
				}
			}
			break;
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
