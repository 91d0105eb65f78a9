/*
 * Exposes enterText, pressNext and cancelText to Lua and routes them to
 * WidgetAutomation.enterText, submitInput and clearText. The first argument is converted to a path
 * once and shared by all three cases. A path with an indexed segment is split into a row path, a
 * row key and a child path. The row is then looked up with ScrollWaitHelper.getSegmentItem, and
 * the action targets the child inside that container. Each command that passes validation sleeps
 * for the poll interval and returns null.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class TextEntryNextLibrary implements Library {

	private static String[] methodNames;

	static {
		// Positions 0, 1 and 2 are the case numbers that execute switches on, so reordering them
		// changes which action a Lua name triggers.
		TextEntryNextLibrary.methodNames = new String[] {
			"enterText",
			"pressNext",
			"cancelText"
		};
	}

	@Override
	public final String[] getMethods() {
		return TextEntryNextLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		String[] path;
		int index;
		Object[] parts;
		Object[] containerWidget;
		// The path is shared by every case and is computed before the argument checks.
		path = ArgumentParser.toStringArray(inputParams[0]);
		switch (commandIndex) {
			// Enter Text
			case 0: {
				// Exactly a table and a string are required; the string is passed unchanged as the
				// text to enter.
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					// A value of -1 means the path is used as given; any other value is the
					// position at which parseIndexedPath splits the path.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						// A lookup result other than container skips the action without an error.
						if ((containerWidget = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.enterText(ArgumentParser.buildArgs(containerWidget[0], ArgumentParser.toStringArray(parts[2])), (String)inputParams[1]);
						}
					} else {
						automation.WidgetAutomation.enterText(path, (String)inputParams[1]);
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// pressNext
			case 1: {
				// pressNext takes only the path and follows the same row resolution before calling
				// submitInput.
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						if ((containerWidget = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.submitInput(ArgumentParser.buildArgs(containerWidget[0], ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						automation.WidgetAutomation.submitInput(path);
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// cancelText
			case 2: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// Identical resolution for cancelText; a non-container row result makes it a silent
					// no-op.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						if ((containerWidget = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.clearText(ArgumentParser.buildArgs(containerWidget[0], ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						automation.WidgetAutomation.clearText(path);
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			default: {
				break;
			}
		}
		// This sleep is reached after any command that does not throw, including unknown indices.
		automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
		return null;
	}

}
