/*
 * Exposes list commands to Lua and maps each command index onto a ScrollWaitHelper operation. The
 * path table in the first argument is converted before dispatch and shared by all cases. getItem,
 * click and scrollToRow address one row and need the path's indexed segment to be its last
 * element. The other commands act on the whole list widget. Only getItem produces a return value,
 * and every call that does not throw sleeps for the poll interval before returning.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListWidgetLibrary implements Library {

	/**
	 * This order must match the case numbers in execute, from 0 for getItem to 6 for push.
	 */
	private static String[] methodNames;

	static {
		ListWidgetLibrary.methodNames = new String[] {
			"getItem",
			"click",
			"scrollToRow",
			"scrollToTop",
			"scrollToEnd",
			"pull",
			"push"
		};
	}

	@Override
	public final String[] getMethods() {
		return ListWidgetLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		Object[] outputParam = null;
		String[] path;
		int index;
		Object[] parts;
		// The path is converted once here and reused by every case below.
		path = ArgumentParser.toStringArray(inputParams[0]);
		switch (commandIndex) {
			// getItem
			case 0: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// The command proceeds only when the indexed segment is the last path element,
					// for example index 2 of a three-element path; otherwise getItem returns null
					// and raises no error.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) == (path.length - 1)) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						final String[] rowPath = ArgumentParser.toStringArray(parts[0]);
						// The row key must be a table; any other parts[1] leaves the result null.
						if (parts[1] instanceof LuaTable) {
							// The array that getSegmentItem returns goes back to Lua unchanged as
							// the result.
							outputParam = automation.ScrollWaitHelper.getSegmentItem(rowPath, (LuaTable)parts[1]);
						}
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Click
			case 1: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// The same last-element rule as getItem applies; on a mismatch the row is not
					// clicked and no error is raised.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) == (path.length - 1)) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						final String[] rowPath = ArgumentParser.toStringArray(parts[0]);
						if (parts[1] instanceof LuaTable) {
							automation.ScrollWaitHelper.clickSegmentRow(rowPath, (LuaTable)parts[1]);
						}
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// scrollToRow
			case 2: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// The same last-element rule applies before scrolling to the row.
					if ((index = ArgumentParser.indexOfIndexedSegment(path)) == (path.length - 1)) {
						parts = ArgumentParser.parseIndexedPath(path, index);
						final String[] rowPath = ArgumentParser.toStringArray(parts[0]);
						if (parts[1] instanceof LuaTable) {
							automation.ScrollWaitHelper.scrollToSegmentRow(rowPath, (LuaTable)parts[1]);
						}
					}
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// scrollToTop
			case 3: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					// The whole-list commands use the path as given, with no indexed-segment
					// handling.
					automation.ScrollWaitHelper.scrollSegmentToTop(path);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// scrollToEnd
			case 4: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					automation.ScrollWaitHelper.scrollSegmentToBottom(path);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Pull
			case 5: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					automation.ScrollWaitHelper.pullSegment(path);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// push
			case 6: {
				if ((inputParams.length == 1) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable)) {
					automation.ScrollWaitHelper.pushSegment(path);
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
		// This is null for every command except a getItem that found its row.
		return outputParam;
	}

}
