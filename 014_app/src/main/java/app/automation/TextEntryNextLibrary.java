package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Like TextEntryLibrary with an added pressNext; case numbers follow methodNames, so cancelText is
 * index 2 here, not 1.
 */
public final class TextEntryNextLibrary implements Library {

	private static String[] methodNames;

	static {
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
		String[] widgetPath;
		// Parsed before any argument check; a malformed first argument fails here rather than with
		// the syntax error.
		path = ArgumentParser.toStringArray(inputParams[0]);
		switch (commandIndex) {
			// Enter Text
			case 0: {
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					// An indexed path resolves the field inside the selected container row before
					// the text is entered.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						// A lookup result other than ke skips the action without an error.
						if ((containerWidget = WidgetActions.getItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							WidgetActions.typeText(ArgumentParser.buildArgs(containerWidget[0], widgetPath = ArgumentParser.toStringArray(parts[2])), (String)inputParams[1]);
						}
					} else {
						WidgetActions.typeText(path, (String)inputParams[1]);
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// pressNext
			case 1: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// pressNext needs exactly one path table and uses the same container-row
					// resolution as enterText.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						if ((containerWidget = WidgetActions.getItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							WidgetActions.pressEnter(ArgumentParser.buildArgs(containerWidget[0], widgetPath = ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						WidgetActions.pressEnter(path);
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
					// Identical resolution for cancelText; a non-ke row result makes it a silent
					// no-op.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) != -1) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						if ((containerWidget = WidgetActions.getItem(ArgumentParser.toStringArray(parts[0]), (LuaTable)parts[1]))[0] instanceof ContainerWidget) {
							WidgetActions.clearText(ArgumentParser.buildArgs(containerWidget[0], widgetPath = ArgumentParser.toStringArray(parts[2])));
						}
					} else {
						WidgetActions.clearText(path);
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
		AutomationRuntime.sleepMs(ArgumentParser.getPollInterval());
		return null;
	}

}
