/*
 * Provides text-box automation commands chosen by event name: "enterText" types a String into the
 * widget, "pressNext" submits its input and "cancelText" clears it. Each one makes a
 * WidgetAutomation call on the widget path. That path is converted from the first argument once,
 * before dispatch, and shared by all three cases. Argument mismatches throw a LuaError; other
 * calls wait the configured timeout and return null.
 */
package app.ar;

import automation.AutomationUtil;
import automation.AutomationWaits;
import automation.WidgetAutomation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class TextBoxAutomationLib extends JSLibrary {

	/**
	 * Returns the namespace of Library. kony.automation represents automation mobile framework
	 */
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	/**
	 * Executes the given automation command
	 */
	@Override
	public Object[] execute(String eventName, Object[] args) {

		// Never reassigned here, so every returning call yields null.
		Object[] resultArray = null;

		String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);

		switch (eventName.intern()) {

		case "enterText":

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextBoxLib", "ENTER textbox.enterText ");
			// Two arguments are required: the path table and a non-nil String.
			if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof String)) {
				LuaError error = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT textbox.enterText Invalid number of arguments passed");
				throw error;
			} else {
				String text = (String) args[1];
				WidgetAutomation.enterText(widgetPath, text);
			}
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationTextBoxLib", "EXIT textbox.enterText ");
			break;

		case "pressNext":

			// pressNext and cancelText accept the path table alone; any extra argument throws.
			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			} else {
				WidgetAutomation.submitInput(widgetPath);
			}
			break;

		case "cancelText":

			if (args.length != 1 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			} else {
				WidgetAutomation.clearText(widgetPath);
			}
			break;

		default:
			break;
		}
		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return resultArray;
	}

}
