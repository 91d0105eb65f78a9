/*
 * Exposes waiting commands to Lua and routes them by command index into AutomationRuntime. wait
 * passes its number to AutomationRuntime.sleepMs. waitFor calls waitForWidget for a bare path, or
 * returns the result of existsWithTimeout when a number follows the path. waitForAlert calls
 * waitForDialog, or returns the result of dialogAppearsWithin when it gets a number.
 * waitForAnimationToComplete hands its path to waitForAnimation.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WaitLibrary implements Library {

	private static String[] methodNames;

	static {
		WaitLibrary.methodNames = new String[] {
			"wait",
			"waitFor",
			"waitForAlert",
			"waitForAnimationToComplete",
			"waitForMapToLoad"
		};
	}

	@Override
	public final String[] getMethods() {
		return WaitLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		// This one-slot array is returned for every command index, and its slot is filled only by
		// the timed forms of waitFor and waitForAlert.
		final Object[] outputParams = new Object[1];
		switch (commandIndex) {
			// wait
			case 0: {
				if ((inputParams[0] != LuaNil.nil) && (inputParams[0] instanceof Double)) {
					// The Double from Lua is truncated by intValue, so 250.9 becomes 250.
					AutomationRuntime.sleepMs(((Double)inputParams[0]).intValue());
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Wait for the path value
			case 1: {
				// The argument count selects the form: one table waits with no result, while a
				// table plus a number returns the result of existsWithTimeout.
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					final String[] path;
					AutomationRuntime.waitForWidget(path = ArgumentParser.toStringArray(inputParams[0]));
				} else if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof Double)) {
					// The timeout is truncated to a long, so 1500.7 becomes 1500.
					outputParams[0] = AutomationRuntime.existsWithTimeout(ArgumentParser.toStringArray(inputParams[0]), ((Double)inputParams[1]).longValue());
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Sync with Alert
			case 2: {
				// A null argument array selects the untimed wait, and a single number selects the
				// timed form whose result is returned; other shapes do nothing and raise no error.
				if (inputParams == null) {
					AutomationRuntime.waitForDialog();
				} else if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof Double)) {
					outputParams[0] = AutomationRuntime.dialogAppearsWithin(((Double)inputParams[0]).longValue());
				}
				break;
			}
			// waitForAnimationToComplete
			case 3: {
				if ((inputParams[0] != LuaNil.nil) && (inputParams[0] instanceof LuaTable)) {
					final String[] path;
					AutomationRuntime.waitForAnimation(path = ArgumentParser.toStringArray(inputParams[0]));
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			default: {
				break;
			}
		}
		return outputParams;
	}

}
