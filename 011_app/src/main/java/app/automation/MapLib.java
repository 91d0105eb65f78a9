/*
 * Turns map-widget calls into WidgetAutomation gestures at map coordinates. click flings,
 * clickOnPin taps, clickOnPinCallout long-presses, dismissCallout dismisses a callout, and zoom
 * passes an integer to selectMapMarker. The first argument must be a LuaTable widget path, or
 * error 202 is thrown before the name is examined. The four coordinate calls need a table with
 * both lat and lon keys, or error 206 is thrown. After any branch, including an unknown name, it
 * sleeps for the shared wait interval and waits for the main thread.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class MapLib extends JSLibrary {
	@Override
	final public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	final public Object[] execute(String functionName, Object[] args) {
		if (args.length > 0 && args[0] instanceof LuaTable) {
			// The path is converted before the name is matched, so the args[0] tests inside each
			// branch already hold; only the argument count and args[1] can fail them.
			String[] path = WidgetUtil.toStringArray(args[0]);
			functionName = functionName.intern();

			if (functionName == "click") {
				KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER map.click ");
				//validate Arguments
				if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
						|| !(args[1] instanceof LuaTable)) {
					KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map.click Invalid number of arguments passed");
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				} else if (((LuaTable) args[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) args[1]).getTable("lon") != LuaNil.nil) {
					// Coordinates go through toString and parseDouble, so a number or a numeric
					// string both work; 12.5 becomes 12.5f, narrowed to float precision, and a
					// non-numeric string throws NumberFormatException instead of a LuaError.
					float latitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()));
					float longitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
					automation.WidgetAutomation.flingWidget(path,latitudeValue,longitudeValue);
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT map.click via lat & long");
				} else {
					// Code 206 separates a missing lat or lon from the argument-shape error 202.
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}
			} else if (functionName == "zoom") {
				if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
						|| !(args[1] instanceof Double)) {
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				} else {
					// intValue truncates, so a zoom of 3.9 becomes 3.
					int zoomInt = ((Double) args[1]).intValue();

					automation.WidgetAutomation.selectMapMarker(path,zoomInt);
				}
			} else if (functionName == "clickOnPin") {
				//validate Arguments
				if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
						|| !(args[1] instanceof LuaTable)) {
					KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map.clickOnPin Invalid number of arguments passed");
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");

				} else if (((LuaTable) args[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) args[1]).getTable("lon") != LuaNil.nil) {
					float latitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()));
					float longitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));
					automation.WidgetAutomation.tapAt(path,latitudeValue,longitudeValue);
				} else {
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}
			} else if (functionName == "clickOnPinCallout") {
				//validate Arguments
				if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
						|| !(args[1] instanceof LuaTable)) {
					KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT map.clickOnPinCallout Invalid number of arguments passed ");
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				} else if (((LuaTable) args[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) args[1]).getTable("lon") != LuaNil.nil) {
					float latitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()));
					float longitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));

					automation.WidgetAutomation.longPressAt(path,latitudeValue,longitudeValue);
				} else {
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}
			} else if (functionName == "dismissCallout") {
				//validate Arguments
				if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil
						|| !(args[1] instanceof LuaTable)) {
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				} else if (((LuaTable) args[1]).getTable("lat") != LuaNil.nil
						&& ((LuaTable) args[1]).getTable("lon") != LuaNil.nil) {
					float latitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lat").toString()));
					float longitudeValue = (float) (Double.parseDouble(((LuaTable) args[1]).getTable("lon").toString()));

					automation.WidgetAutomation.dismissMapCallout(path, latitudeValue, longitudeValue);
				} else {
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}
			}

			// Runs for every recognized or unrecognized name once the path check above has passed.
			AutomationWaiter.sleepMillis(WidgetUtil.getWaitIntervalMs());
			KonyMain.waitForMainThread();
			return null;
		}
		// Reached when args is empty or the first argument is not a table, whatever the function
		// name.
		throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
	}
}
