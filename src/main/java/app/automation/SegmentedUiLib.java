/*
 * Drives segmented UI (list) widgets: reading a row item, clicking a row, scrolling to a row, to
 * the top or the bottom, and pull or push gestures, all through ScrollWaitHelper. Row operations
 * need the widget path to end with a bracket row marker; parseSegmentPath then splits it into the
 * parent path and a row-index table. Only getItem returns a value. Every call sleeps for
 * AutomationUtil.getWaitTimeout(), and all but getItem then wait for the main thread.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class SegmentedUiLib extends JSLibrary {

	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	final public Object[] execute(String functionName, Object[] args) {
		boolean refresh = true;

		Object[] ret = null;
		// args[0] is read before any branch validates it, so an empty argument array fails here
		// with an index exception instead of error 202.
		String seguiPath[] = automation.AutomationUtil.tableToStringArray(args[0]);

		functionName = functionName.intern();
		if (functionName == "getItem") {
			// getItem only reads, so it skips the main-thread wait but still takes the sleep at
			// the end.
			refresh = false;
			//validate the arguments passed
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.getItem " + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			int segmentedUIRowMarkerIndex=-1;
			// The row marker must be the last path element; for a three-element path the marker
			// has to be at index 2, and otherwise the call does nothing and ret stays null.
			if((segmentedUIRowMarkerIndex=automation.AutomationUtil.indexOfBracket(seguiPath))==seguiPath.length-1){

				// Element 0 is the parent widget path and element 1 the row index, which is used
				// only when it is a LuaTable.
				Object [] returnObj =  automation.AutomationUtil.parseSegmentPath(seguiPath, segmentedUIRowMarkerIndex);
				String parentRenderablePath[] =  automation.AutomationUtil.tableToStringArray(returnObj[0]);
				if(returnObj[1] instanceof LuaTable){
					LuaTable segmentedRowIndex = (LuaTable)returnObj[1];
					ret = automation.ScrollWaitHelper.getSegmentItem(parentRenderablePath,segmentedRowIndex);
				}
			}
		} else if (functionName == "click") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT segmentedui.click" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			int segmentedUIRowMarkerIndex=-1;
			// The same last-element marker rule as getItem; a path without a trailing marker is
			// ignored without an error.
			if((segmentedUIRowMarkerIndex=automation.AutomationUtil.indexOfBracket(seguiPath))==seguiPath.length-1){

				Object [] returnObj =  automation.AutomationUtil.parseSegmentPath(seguiPath, segmentedUIRowMarkerIndex);
				String parentRenderablePath[] =  automation.AutomationUtil.tableToStringArray(returnObj[0]);

				if(returnObj[1] instanceof LuaTable){
					LuaTable segmentedRowIndex = (LuaTable)returnObj[1];
					automation.ScrollWaitHelper.clickSegmentRow(parentRenderablePath, segmentedRowIndex);
				}
			}

		} else if (functionName == "scrollToRow") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			int segmentedUIRowMarkerIndex=-1;
			if((segmentedUIRowMarkerIndex=automation.AutomationUtil.indexOfBracket(seguiPath))==seguiPath.length-1){

				Object [] returnObj =  automation.AutomationUtil.parseSegmentPath(seguiPath, segmentedUIRowMarkerIndex);
				String parentRenderablePath[] =  automation.AutomationUtil.tableToStringArray(returnObj[0]);
				if(returnObj[1] instanceof LuaTable){
					LuaTable segmentedRowIndex = (LuaTable)returnObj[1];
					automation.ScrollWaitHelper.scrollToSegmentRow(parentRenderablePath, segmentedRowIndex);
				}
			}
		} else if (functionName == "scrollToTop") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			// Whole-list scrolls and the pull and push calls use the full path, with no row marker
			// needed.
			automation.ScrollWaitHelper.scrollSegmentToTop(seguiPath);
		} else if (functionName == "scrollToBottom") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			automation.ScrollWaitHelper.scrollSegmentToBottom(seguiPath);
		} else if (functionName == "pull") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.pull" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			automation.ScrollWaitHelper.pullSegment(seguiPath);
		} else if (functionName == "push") {
			//validate the length of arguments
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.push" + " Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			automation.ScrollWaitHelper.pushSegment(seguiPath);
		}

		// The sleep runs for every name, including getItem and names not matched above.
		automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
		if(refresh)
			KonyMain.waitForMainThread();
		// Non-null only for getItem with a trailing marker and a table row index.
		return ret;
	}
}
