/*
 * Provides a Lua toggle command that passes a widget path to WidgetAutomation.toggleSwitch. When
 * the path has an indexed segment, it is split into a row path, a row key and a child path.
 * ScrollWaitHelper.getSegmentItem supplies the row container, and the toggle targets the child
 * within it. A sleep for the poll interval follows each command that passes validation.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ToggleLibrary implements Library {

	private static String[] methodNames;

	static {
		ToggleLibrary.methodNames = new String[] {
			"toggle"
		};
	}

	@Override
	public final String[] getMethods() {
		return ToggleLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		switch (commandIndex) {
			// toggle
			case 0: {
				// Exactly one non-nil table is accepted; otherwise error 100 is raised before any
				// sleep.
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					final String[] path;
					int index;
					if ((index = ArgumentParser.indexOfIndexedSegment(path = ArgumentParser.toStringArray(inputParams[0]))) != -1) {
						final Object[] parts = ArgumentParser.parseIndexedPath(path, index);
						final Object[] containerWidgets;
						// If the row lookup does not return a container, the toggle is skipped silently.
						if ((containerWidgets = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.toggleSwitch(ArgumentParser.buildArgs(containerWidgets[0], ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						// Without an indexed segment, the path addresses the widget directly.
						automation.WidgetAutomation.toggleSwitch(path);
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
