/*
 * Handles the rich text click call: it checks for exactly one widget path table, taps that widget
 * through WidgetAutomation, then sleeps for the default wait.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class RichTextLib extends JSLibrary {
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		String methodName=methodName_passed.intern();
		if (methodName == "click") {
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", "ENTER richtext."+methodName+" ");
			// Exactly one argument is accepted; a second argument would raise error 202.
			if(args.length != 1 || args[0] == null || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT richtext."+methodName+" Invalid number of arguments passed");
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			// The widget is tapped by its path alone, with no offset or index.
			WidgetAutomation.tapWidget(AutomationUtil.toStringArray(args[0]));
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", " EXIT richtext."+methodName);
		}
		// Runs for every method name, unknown ones included, so each call costs one default wait.
		AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
		return null;
	}

}
