/*
 * Handles blocking waits. wait sleeps for a given number of milliseconds, waitFor hands the path
 * to resolveWidget, waitForAlert calls waitForListReady, and waitForAnimationToComplete polls the
 * resolved widget's animationIsDone flag. Ids without a case return at once. Unlike the other
 * automation libraries, nothing here adds a trailing poll-interval sleep, and every call returns
 * null.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WaitLibrary implements Library {

	private static String methodNames[] = { "wait", "waitFor", "waitForAlert",
			"waitForAnimationToComplete", "waitForMapToLoad" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {

		switch (methodId) {
		// wait: milliseconds to wait
		case 0:
			// Only the first argument is examined, and it is truncated, so 1500.9 sleeps 1500 ms.
			if (params[0] != LuaNil.nil && params[0] instanceof Double) {
				final int milliseconds = ((Double) params[0]).intValue();
				AutomationDriver.sleepMillis(milliseconds);
			}
			break;
		case 1:
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				// The resolved widget is not returned to Lua.
				AutomationLibrary.engine.resolveWidget(widgetPath);
			}
			break;
		case 2:
			AutomationDriver.waitForListReady();
			break;
		case 3:
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				final String[] widgetPath = AutomationUtil
						.toStringArray(params[0]);
				// The widget is polled every 500 ms until its animation finishes, with no timeout.
				// An interrupt is logged and ends the wait.
				final LuaWidget widget = AutomationLibrary.engine.widgetResolver.findWidget(widgetPath);
				while (!widget.animationIsDone) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			break;
		}
		return null;
	}

}
