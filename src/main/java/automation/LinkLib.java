/*
 * Binds a single click call for links. It converts the path with
 * AutomationUtil.tableToStringArray, passes it to WidgetAutomation.tapWidget, and then sleeps via
 * AutomationWaits for AutomationUtil's wait timeout, not the WidgetPathUtil one the other
 * libraries use.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class LinkLib implements Library{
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
	public final Object[] execute(int id, Object[] args) {
		switch (id) {
		case 0: {

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLinkLib", "ENTER link.click ");
			// Exactly one non-nil table is accepted. Anything else is logged and raises code 202.
			if(args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable)
			{
				final String[] widgetPath = AutomationUtil.tableToStringArray(args[0]);
				WidgetAutomation.tapWidget(widgetPath);
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLinkLib", " EXIT link.click");
			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT link.onclick Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		}
		// Also runs for an unknown id, so such calls still pause before returning null.
		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return null;
	}

}
