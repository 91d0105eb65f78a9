/*
 * Provides a one-argument Lua click command that taps the widget at a path through
 * WidgetAutomation.tapWidget. When the path has an indexed segment, ArgumentParser splits it into
 * a row path, a row key and a child path. The row is fetched with ScrollWaitHelper.getSegmentItem,
 * and the tap targets the child inside that container. The command ends with a sleep for the poll
 * interval unless argument validation throws first.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickLibrary2 implements Library {

	private static String[] methodNames;

	static {
		ClickLibrary2.methodNames = new String[] {
			"click"
		};
	}

	@Override
	public final String[] getMethods() {
		return ClickLibrary2.methodNames;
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
				// Only a single non-nil table is accepted; the extra value that
				// ClickByIndexLibrary takes raises error 100 here.
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					final String[] path;
					int index;
					if ((index = ArgumentParser.indexOfIndexedSegment(path = ArgumentParser.toStringArray(inputParams[0]))) != -1) {
						final Object[] parts = ArgumentParser.parseIndexedPath(path, index);
						final Object[] containerWidgets;
						// If the row lookup does not return a ContainerWidget, nothing is clicked and no error
						// is raised.
						if ((containerWidgets = automation.ScrollWaitHelper.getSegmentItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							automation.WidgetAutomation.tapWidget(ArgumentParser.buildArgs(containerWidgets[0], ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						// A value of -1 means there is no indexed segment, so the path is tapped
						// as given.
						automation.WidgetAutomation.tapWidget(path);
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
