/*
 * Handles the rich text click call. It needs exactly one LuaTable widget path, which it converts
 * with AutomationUtil.tableToStringArray and taps through WidgetAutomation.tapWidget. It then
 * sleeps for AutomationUtil.getWaitTimeout() and waits for the main thread, returning null even
 * for names it does not recognize.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class RichTextLib extends JSLibrary {

	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	final public Object[] execute(String functionName, Object [] args) {
		functionName = functionName.intern();
		if (functionName == "click") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", "ENTER richtext.click ");
			// Any extra argument is rejected, so a click cannot carry coordinates or options.
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT richtext.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			} 
			String[] path = automation.AutomationUtil.tableToStringArray(args[0]);
			automation.WidgetAutomation.tapWidget(path);
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", " EXIT richtext.click");
		}
		

		// The wait runs after every call so the tap's effects can settle before the next script
		// step.
		automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
		KonyMain.waitForMainThread();
		return null;
	}
}
