/*
 * Provides a Lua click command that takes a widget path and a value and hands both to
 * WidgetAutomation.selectRadioButton. When the path has an indexed segment, ArgumentParser splits
 * it into a row path, a row key table and a child path. ScrollWaitHelper.getSegmentItem then looks
 * up the row, and the child path is resolved relative to the returned container. After the command
 * it sleeps for the poll interval.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickByIndexLibrary implements Library {

	private static String[] methodNames;

	static {
		ClickByIndexLibrary.methodNames = new String[] {
			"click"
		};
	}

	@Override
	public final String[] getMethods() {
		return ClickByIndexLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		switch (commandIndex) {
			// click
			case 0: {
				// The second argument must be non-nil, but its type is not checked; it is
				// forwarded unchanged as the value.
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil)) {
					final String[] path;
					int index;
					if ((index = ArgumentParser.indexOfIndexedSegment(path = ArgumentParser.toStringArray(inputParams[0]))) != -1) {
						// parts[1] is used as a LuaTable below, so parseIndexedPath must place the
						// row key table there.
						final Object[] parts = ArgumentParser.parseIndexedPath(path, index);
						final Object[] containerWidgets;
						// The child is clicked only when the row lookup yields a ContainerWidget;
						// otherwise the call silently does nothing.
						if ((containerWidgets = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.selectRadioButton(ArgumentParser.buildArgs(containerWidgets[0], ArgumentParser.toStringArray(parts[2])), inputParams[1]);
						}
					} else {
						// With no indexed segment, the path addresses the widget directly.
						automation.WidgetAutomation.selectRadioButton(path, inputParams[1]);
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
