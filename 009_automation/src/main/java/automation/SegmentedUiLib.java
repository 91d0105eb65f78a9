/*
 * Dispatches seven script calls for a segment widget to JasmineAutomation. Ids 0 to 2 act only
 * when the segment bracket is the last element of the path: they split the path there and pass the
 * first part, with the split-off table, to a data or property call. Ids 3 to 6 pass the whole path
 * to a gesture or focus call. Only id 0 returns a value to the script. Every call ends with a
 * sleep for the WidgetPathUtil timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class SegmentedUiLib implements Library{
	private static String[] methodNames = new String[] {"getItem", "click", "scrollToRow", "scrollToTop", "scrollToEnd", "pull", "push" };

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}


	@Override
	public final Object[] execute(int id, final Object[] args) {
		// Stays null for every id except a successful getWidgetData in case 0.
		Object[] returnVal= null;
		// args[0] is converted before any case checks the arguments, so every call needs at least
		// one argument.
		final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
		switch (id) {
		case 0: {
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// check for seg, widget chain
				int seg;
				// For a path of length 3, only a bracket at index 2 matches. A bracket earlier in
				// the path, or none at all (-1), skips the call without an error.
				if ((seg = WidgetPathUtil.indexOfSegmentBracket(widgetPath)) == widgetPath.length - 1 ) {
					// multi layered widgetPath with nested segment widget (super group).
					Object[] splitPaths = WidgetPathUtil.splitWidgetPath(widgetPath, seg);
					final String[] widgPath = WidgetPathUtil.toStringArray(splitPaths[0]);
					// If the second part of the split is not a table, nothing is fetched and null
					// is returned.
					if(splitPaths[1] instanceof LuaTable){
						// Whatever getWidgetData returns becomes the script's result.
						returnVal= JasmineAutomation.getWidgetData( widgPath,((LuaTable)splitPaths[1]));
					}

				} 
				
				
			}else
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.getItem  Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
			
		}
		case 1:{

			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// check for seg, widget chain
				int seg;
				// Same last-element rule as case 0, but the split parts go to setWidgetData and
				// nothing is returned.
				if ((seg = WidgetPathUtil.indexOfSegmentBracket(widgetPath)) == widgetPath.length - 1 ) {
					// multi layered widgetPath with nested segment widget (super group).
					Object[] splitPaths = WidgetPathUtil.splitWidgetPath(widgetPath, seg);
					final String[] widgPath = WidgetPathUtil.toStringArray(splitPaths[0]);
					if(splitPaths[1] instanceof LuaTable){
						JasmineAutomation.setWidgetData( widgPath,((LuaTable)splitPaths[1]));
					}

				} 
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT segmentedui.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;

		}
		case 2: {
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// check for seg, widget chain
				int seg;
				// Same split rule again, with the parts going to setWidgetProperties.
				if ((seg = WidgetPathUtil.indexOfSegmentBracket(widgetPath)) == widgetPath.length - 1 ) {
					// multi layered widgetPath with nested segment widget (super group).
					Object[] splitPaths = WidgetPathUtil.splitWidgetPath(widgetPath, seg);
					final String[] widgPath = WidgetPathUtil.toStringArray(splitPaths[0]);
					if(splitPaths[1] instanceof LuaTable){
					JasmineAutomation.setWidgetProperties( widgPath,((LuaTable)splitPaths[1]));
					}

				} 
			}else
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToRow Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 3: {
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// Ids 3 through 6 use the full path with no segment split.
				JasmineAutomation.longPressWidget(widgetPath);
			}else
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToTop Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
			
		}
		case 4: {
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// Hands the full path to doubleClickWidget.
				JasmineAutomation.doubleClickWidget(widgetPath);
			}else
			{
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.scrollToEnd Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 5:{
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// Hands the full path to focusWidget.
				JasmineAutomation.focusWidget(widgetPath);
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.pull Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;

		}
		case 6:{
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				// Hands the full path to blurWidget.
				JasmineAutomation.blurWidget(widgetPath);
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT segmentedui.push Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;

		}
		}
		// Runs after every case, including paths skipped by the bracket rule, before returning the
		// value.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnVal;
	}
}
