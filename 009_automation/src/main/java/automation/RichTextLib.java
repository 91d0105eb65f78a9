/*
 * Binds a single click call that converts the one widget-path table and passes it to
 * JasmineAutomation.clickWidget, then waits for the WidgetPathUtil timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class RichTextLib implements Library{
	private static String[] methodNames = new String[] {"click"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}
	@Override
	public final Object[] execute(int id, Object[] args){
		switch (id) {
		case 0:{
			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", "ENTER richtext.click ");
			// Exactly one non-nil table is accepted. Two or more arguments are rejected even when
			// the first one is valid.
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
				JasmineAutomation.clickWidget(widgetPath);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationRichTextLib", " EXIT richtext.click");
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT richtext.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;

		}
		}
		// Follows both a finished click and an unknown id, so every non-throwing call pauses
		// before returning null.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}
}
