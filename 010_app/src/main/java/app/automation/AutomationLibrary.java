/*
 * Exposes the importScripts, defaultWaitTime and capture calls under the kony.automation namespace
 * and creates the AutomationDriver that every other automation library here reaches through the
 * static engine field. The case numbers in execute follow the positions in methodNames, and each
 * call returns null.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class AutomationLibrary implements Library {

	private static String methodNames[] = { "importScripts", "defaultWaitTime",
			"capture" };

	/**
	 * Shared by all the automation libraries and null until an AutomationLibrary is constructed,
	 * so one must exist before any other library's execute runs; each new instance replaces the
	 * driver.
	 */
	static AutomationDriver engine = null;

	public AutomationLibrary() {
		engine = new AutomationDriver();

	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {

		switch (methodId) {
		// load script files
		case 0:
			AutomationMode scriptLoader = AutomationMode.getInstance();
			if (scriptLoader != null)
				scriptLoader.importScripts(params);
			break;
		// set default wait time
		case 1:
			// Lua numbers arrive as Double and are truncated, so 250.9 sets a poll interval of
			// 250; any other argument shape is ignored.
			if (params.length == 1 && params[0] != LuaNil.nil
					&& params[0] instanceof Double) {

				final int waitTime = ((Double) params[0]).intValue();
				engine.setPollInterval(waitTime);
			}
			break;

		case 2:
			// With no arguments the driver gets a null path, and a single table is flattened into
			// a path; any other shape does nothing.
			if (params.length == 0) {
				engine.invokeOnTarget(null);
			} else if (params.length == 1 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				engine.invokeOnTarget(widgetPath);
			}
			break;
		}
		return null;
	}
}
