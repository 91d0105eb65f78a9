/*
 * Exposes one Lua command, selectItem, which passes a widget path table and a table of values on
 * to WidgetActions.selectChildValues. After the command it pauses for the poll interval and
 * returns no values.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SelectItemLibrary implements Library {

	/**
	 * execute treats index 0 as selectItem, so the order of this array and the switch cases must
	 * stay matched.
	 */
	private static String[] methodNames;

	static {
		SelectItemLibrary.methodNames = new String[] {
			"selectItem"
		};
	}

	@Override
	public final String[] getMethods() {
		return SelectItemLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		switch (commandIndex) {
			// selectItem
			case 0: {
				// Exactly two arguments, both non-nil tables, are required; any other shape raises
				// error 100.
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof LuaTable)) {
					final String[] path;
					WidgetActions.selectChildValues(path = ArgumentParser.toStringArray(inputParams[0]), ((LuaTable)inputParams[1]).list);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			default: {
				break;
			}
		}
		// This pause also runs for unknown command indices, but a syntax error throws before
		// reaching it.
		AutomationRuntime.sleepMs(ArgumentParser.getPollInterval());
		return null;
	}

}
