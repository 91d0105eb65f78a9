/*
 * Provides a Lua slide command that sets a slider's progress through
 * WidgetAutomation.setSliderProgress, given a path and a number. When the path has an indexed
 * segment, it is split into a row path, a row key and a child path. The row is fetched with
 * ScrollWaitHelper.getSegmentItem, and the slider is addressed inside the returned container. Each
 * command that passes validation is followed by a sleep for the poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SlideLibrary implements Library {

	private static String[] methodNames;

	static {
		SlideLibrary.methodNames = new String[] {
			"slide"
		};
	}

	@Override
	public final String[] getMethods() {
		return SlideLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		switch (commandIndex) {
			// Slide
			case 0: {
				// A table path and a number are required; the number is truncated with intValue,
				// so 42.8 sets progress 42.
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof Double)) {
					final String[] path;
					int index;
					// A value of -1 means there is no indexed segment, and the path then addresses
					// the slider directly.
					if ((index = ArgumentParser.indexOfIndexedSegment(path = ArgumentParser.toStringArray(inputParams[0]))) != -1) {
						final Object[] parts = ArgumentParser.parseIndexedPath(path, index);
						final Object[] containerWidgets;
						// A row lookup that does not yield a container leaves the slide unperformed
						// without an error.
						if ((containerWidgets = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.setSliderProgress(ArgumentParser.buildArgs(containerWidgets[0], ArgumentParser.toStringArray(parts[2])), ((Double)inputParams[1]).intValue());
						}
					} else {
						automation.WidgetAutomation.setSliderProgress(path, ((Double)inputParams[1]).intValue());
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
