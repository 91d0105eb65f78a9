/*
 * Handles scroll, scrollToWidget, scrollToTop and scrollToEnd. Each method validates that its
 * arguments are tables and converts the first into a path. scroll also reads two coordinate pairs
 * into float arrays. Every call then sleeps for the shared driver's poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollLibrary implements Library {

	private static String methodNames[] = { "scroll", "scrollToWidget",
			"scrollToTop", "scrollToEnd" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {

		switch (methodId) {
		case 0:
			// All four arguments must be non-nil tables, though params[2] is only checked here and
			// never read.
			if (params.length == 4 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable && params[2] != LuaNil.nil
					&& params[2] instanceof LuaTable && params[3] != LuaNil.nil
					&& params[3] instanceof LuaTable) {
				AutomationUtil.toStringArray(params[0]);
				final float[] startCoords = new float[2];
				final float[] endCoords = new float[2];
				final Vector<?> start = ((LuaTable) params[1]).list;
				final Vector<?> end = ((LuaTable) params[3]).list;

				for (int i = 0; i < 2; i++) {
					// Only the first two entries of each list are read, and each must be a Double,
					// so {10, 20.5} gives 10.0f and 20.5f; a list with fewer than two entries
					// throws.
					startCoords[i] = (float) ((Double) start.get(i)).doubleValue();
					endCoords[i] = (float) ((Double) end.get(i)).doubleValue();
				}
			}
			break;
		case 1:
			// Only the first argument is checked; the argument count is not.
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationUtil.toStringArray(params[0]);

			}
			break;
		case 2:
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationUtil.toStringArray(params[0]);

			}
			break;
		case 3:
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationUtil.toStringArray(params[0]);

			}
			break;
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
