/*
 * Implements the segmented UI calls, each taking one widget path table. getItem, click and
 * scrollToRow act only when the last path element holds the bracketed segment; parseWidgetPath
 * then splits it into a plain path and a table, which WidgetAutomation reads, sets or applies. The
 * scroll, pull and push calls pass the whole path unchanged. Only getItem can return a value, and
 * every call ends with the default wait.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SegmentedUiLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		// Stays null unless getItem finds a bracket in the last element and the parse yields a
		// table.
		Object[] returnstate = null;
		// Converted before the method name is matched or the arguments are checked, so every
		// branch works from this array.
		String[] chidwidgetpath = AutomationUtil.toStringArray(args[0]);
		String methodName=methodName_passed.intern();
		if (methodName == "getItem") {
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.getItem  Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			int bracketIndex = AutomationUtil.indexOfBracket(chidwidgetpath);
			// The bracket must be on the last element: with a three-element path it must be at
			// index 2. A bracket earlier, or none (-1), skips the read and the call returns null.
			if (bracketIndex == chidwidgetpath.length - 1) {
				Object[] primarywidgetpath = AutomationUtil.parseWidgetPath(chidwidgetpath, bracketIndex);
				String[] widgetStringArray = AutomationUtil.toStringArray(primarywidgetpath[0]);
				if(primarywidgetpath[1] instanceof LuaTable) {
					// The result of readWidgetData becomes the call's return value.
					returnstate = WidgetAutomation.readWidgetData(widgetStringArray, (LuaTable) primarywidgetpath[1]);
				}
			}
		}
		else if (methodName == "click") {
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT segmentedui.click Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			int bracketIndex = AutomationUtil.indexOfBracket(chidwidgetpath);
			// Same last-element rule as getItem; if it does not hold, click does nothing and
			// raises no error.
			if(bracketIndex == chidwidgetpath.length - 1) {
				Object[] primarywidgetpath = AutomationUtil.parseWidgetPath(chidwidgetpath, bracketIndex);
				String[] widgetStringArray = AutomationUtil.toStringArray(primarywidgetpath[0]);

				if(primarywidgetpath[1] instanceof LuaTable) {
					WidgetAutomation.setWidgetData(widgetStringArray, (LuaTable)primarywidgetpath[1]);
				}
			}

		}
		else if (methodName == "scrollToRow") {
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			int bracketIndex = AutomationUtil.indexOfBracket(chidwidgetpath);
			// Same last-element rule; if it does not hold, the scroll is skipped without error.
			if (bracketIndex == chidwidgetpath.length - 1) {
				Object[] primarywidgetpath = AutomationUtil.parseWidgetPath(chidwidgetpath, bracketIndex);
				String[] widgetStringArray = AutomationUtil.toStringArray(primarywidgetpath[0]);
				if(primarywidgetpath[1] instanceof LuaTable) {
					WidgetAutomation.applyWidgetTable(widgetStringArray, (LuaTable)primarywidgetpath[1]);
				}
			}
			
		}
		else if (methodName == "scrollToTop") {
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// No bracket handling here: the whole path, brackets included, goes to
			// readWidgetState.
			WidgetAutomation.readWidgetState(chidwidgetpath);
		}
		else if (methodName == "scrollToBottom") {
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed");
			}
			// The whole path is passed unchanged, as for scrollToTop.
			WidgetAutomation.runWidgetAction(chidwidgetpath);
		}
		else if (methodName == "pull") {
			if (args.length !=1 || args[0] == LuaNil.nil ||  !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.pull Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// The whole path goes to invokeWidgetAction with no index parsing.
			WidgetAutomation.invokeWidgetAction(chidwidgetpath);
		}
		else if (methodName == "push") {
			if (args.length != 1 || args[0] == LuaNil.nil ||  !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.push Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// The whole path goes to triggerWidgetAction with no index parsing.
			WidgetAutomation.triggerWidgetAction(chidwidgetpath);
		}

		// getItem also sleeps here before its result is returned.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return returnstate;
	}

}
