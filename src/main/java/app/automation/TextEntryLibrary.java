/*
 * Exposes enterText and cancelText to Lua and routes them to WidgetAutomation.enterText and
 * clearText. The path table is converted once and shared by both cases. When the path has an
 * indexed segment, the target field is resolved as a child of the row container that
 * ScrollWaitHelper.getSegmentItem returns. enterText needs a path and a string, cancelText needs
 * only a path, and both end with a sleep for the poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class TextEntryLibrary implements Library {

	private static String[] methodNames;

	static {
		// Index 0 is enterText and index 1 is cancelText, matching the switch in execute.
		TextEntryLibrary.methodNames = new String[] {
			"enterText",
			"cancelText"
		};
	}

	@Override
	public final String[] getMethods() {
		return TextEntryLibrary.methodNames;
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
		// The path is converted before either case runs and reused by both; the checks in each
		// case still decide whether it is acted on.
		path = ArgumentParser.toStringArray(inputParams[0]);
		switch (commandIndex) {
			// Enter Text
			case 0: {
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					// An index segment means the text field lives inside a container row and is
					// resolved from the row's template widget.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						// parts[0] is the row path, parts[1] is the row key table and parts[2] is
						// the child path within the row.
						parts = ArgumentParser.parseIndexedPath(path, index);
						// When the row lookup does not return a container, no text is entered and no
						// error is raised.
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
			// cancelText
			case 1: {
				// cancelText takes exactly one table; passing text as well raises error 100.
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// This uses the same row resolution as enterText and ends in clearText on the
					// child field.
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
		automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
		return null;
	}

}
