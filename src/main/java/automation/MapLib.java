/*
 * Runs the map automation calls. The first argument must be a widget path table, or a 202 LuaError
 * is thrown before the name is checked. click, clickOnPin, clickOnPinCallout and dismissCallout
 * each need a second table with lat and lon, which are passed as floats to flingWidget, tapAt,
 * longPressAt and dismissMapCallout. zoom needs a Double level. After the path check passes, every
 * call, including an unknown name, sleeps for the wait timeout and waits for the main thread; each
 * returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.automation";
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		Object[] returnVal = null;
		String[] aPaths;
		// Passing this check alone is enough for the wait at the end to run, even when the method
		// name matches no branch.
		if (args.length > 0 && args[0] instanceof LuaTable) {
			aPaths = AutomationUtil.tableToStringArray(args[0]);

			String m = methodName.intern();
			if (m == "click") {
				KonyApplication.getKonyLoggerInstance().log(1,
						"JSAutomationAlertLib", "ENTER map.click ");
				if (args.length == 2 && args[0] != LuaNil.nil
						&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
						&& args[1] instanceof LuaTable) {
					// A missing lat or lon gives error 206 rather than 202, so callers can tell a
					// wrong coordinate table from wrong arguments.
					if (((LuaTable) args[1]).getTable("lat") == LuaNil.nil
							|| ((LuaTable) args[1]).getTable("lon") == LuaNil.nil)
						throw new LuaError(
								206,
								"Jasmine Exception",
								"No pin is present for the specified co-ordinates");
					// Each coordinate goes through toString and parseDouble, so a Double 12.5
					// becomes 12.5f, and a non-numeric string throws NumberFormatException out of
					// execute. clickOnPin and the callout branches below convert coordinates the
					// same way.
					WidgetAutomation.flingWidget(aPaths,
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib",
							" EXIT map.click via lat & long");
				} else {
					KonyApplication.getKonyLoggerInstance().log(1,
							"AutomationThread",
							" EXIT map.click Invalid number of arguments passed");
					throw new LuaError(202,
							"Jasmine Exception",
							"Invalid number of arguments passed");
				}
			} else if (m == "zoom") {
				if (args.length == 2 && args[0] != LuaNil.nil
						&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
						&& args[1] instanceof Double) {
					// The zoom value is truncated to an int before it is passed to
					// setMapZoomLevel.
					WidgetAutomation.setMapZoomLevel(aPaths, ((Double) args[1]).intValue());
				} else {
					throw new LuaError(202,
							"Jasmine Exception",
							"Invalid number of arguments passed");
				}
			} else if (m == "clickOnPin") {
				if (args.length == 2 && args[0] != LuaNil.nil
						&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
						&& args[1] instanceof LuaTable) {
					if (((LuaTable) args[1]).getTable("lat") == LuaNil.nil
							|| ((LuaTable) args[1]).getTable("lon") == LuaNil.nil)
						throw new LuaError(
								206,
								"Jasmine Exception",
								"No pin is present for the specified co-ordinates");
					WidgetAutomation.tapAt(aPaths,
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
				} else {
					KonyApplication.getKonyLoggerInstance().log(1,
							"AutomationThread",
							" EXIT map.clickOnPin Invalid number of arguments passed");
					throw new LuaError(202,
							"Jasmine Exception",
							"Invalid number of arguments passed");
				}
			} else if (m == "clickOnPinCallout") {
				if (args.length == 2 && args[0] != LuaNil.nil
						&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
						&& args[1] instanceof LuaTable) {
					if (((LuaTable) args[1]).getTable("lat") == LuaNil.nil
							|| ((LuaTable) args[1]).getTable("lon") == LuaNil.nil)
						throw new LuaError(
								206,
								"Jasmine Exception",
								"No pin is present for the specified co-ordinates");
					WidgetAutomation.longPressAt(aPaths,
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
				} else {
					KonyApplication.getKonyLoggerInstance().log(1,
							"AutomationThread",
							"EXIT map.clickOnPinCallout Invalid number of arguments passed ");
					throw new LuaError(202,
							"Jasmine Exception",
							"Invalid number of arguments passed");
				}
			} else if (m == "dismissCallout") {
				if (args.length == 2 && args[0] != LuaNil.nil
						&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
						&& args[1] instanceof LuaTable) {
					if (((LuaTable) args[1]).getTable("lat") == LuaNil.nil
							|| ((LuaTable) args[1]).getTable("lon") == LuaNil.nil)
						throw new LuaError(
								206,
								"Jasmine Exception",
								"No pin is present for the specified co-ordinates");
					WidgetAutomation.dismissMapCallout(aPaths, (float) Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()),
							(float) Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
				} else {
					throw new LuaError(202,
							"Jasmine Exception",
							"Invalid number of arguments passed");
				}
			}
			// Paces each map action with the set wait timeout and then waits for the main thread.
			AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
			KonyMain.waitForMainThread();
		} else {
			throw new LuaError(202,
					"Jasmine Exception",
					"Invalid number of arguments passed");
		}
		return returnVal;
	}

}
