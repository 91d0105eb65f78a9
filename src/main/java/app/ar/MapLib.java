/*
 * Implements the map calls: click at coordinates, zoom, click a pin, click a pin callout and
 * dismiss a callout. A shared check first requires the first argument to be a table, which becomes
 * the widget path before the method is matched. Coordinate calls need a second table with lat and
 * lon entries, whose string forms are parsed as doubles and narrowed to float. Bad arguments raise
 * error 202 and missing coordinates raise 206, and every call ends with the wait timeout.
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

public final class MapLib extends JSLibrary {
	
	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(String methodName_passed, final Object[] args) {

		// Checked before the method name, so even an unknown name needs a table first argument;
		// empty arguments raise 202.
		if(args.length <= 0 || !(args[0] instanceof LuaTable)) {
			throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
		}
		String[] widgetPath=AutomationUtil.tableToStringArray(args[0]);

		final String methodName=methodName_passed.intern();
				if(methodName =="click") {
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER map." + methodName + " ");
					if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
							|| args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
						KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map." + methodName + " Invalid number of " + "arguments passed");
						throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
					}
					
						// Both lat and lon must be non-nil. For example, {lat=12.5, lon=77.25}
						// parses to 12.5f and 77.25f; a non-numeric value makes parseDouble throw
						// NumberFormatException.
						if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
							// Narrowing to float keeps about seven significant digits of each
							// coordinate.
							WidgetAutomation.clickMap(widgetPath, (float)Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString()), (float)Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString()));
							KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT map." + methodName + " via " +
                                    "lat & long");
						}
					else{
					// A table lacking lat or lon gives error 206 rather than 202.
					throw new LuaError(206,"Jasmine Exception","No pin is present for the specified co-ordinates");
					}
				
				}
			else if(methodName =="zoom") {
					if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) 
							|| args[1] == LuaNil.nil || !(args[1] instanceof Double)) {
						throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
					}
					// The zoom level is truncated, so 3.8 becomes 3.
					WidgetAutomation.setMapZoomLevel(widgetPath, ((Double) args[1]).intValue());
				} 
			else if(methodName =="clickOnPin") {
					if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
							|| args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
						KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map."+methodName+" Invalid number of arguments passed");
						throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
					}
					// Same lat and lon rule as click; either key missing gives 206.
					if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
						
						WidgetAutomation.clickMapPin(widgetPath, (float)Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString()), (float)Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString()));
						
					}
					else{
						throw new LuaError(206,"Jasmine Exception","No pin is present for the specified co-ordinates");
					}

				} 
			else if(methodName =="clickOnPinCallout") {

					if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
							|| args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
						KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT map."+methodName+" Invalid number of arguments passed ");
						throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
					}
					// Same coordinate parsing as clickOnPin, but the callout of the pin is
					// clicked.
					if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
						
						WidgetAutomation.clickMapPinCallout(widgetPath, (float)Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString()), (float)Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString()));
						
					}
					else{
						throw new LuaError(206,"Jasmine Exception","No pin is present for the specified co-ordinates");
					}
				
				} 
			else if(methodName =="dismissCallout") {
					if(args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
							|| args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
						throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
					}
					// The callout to dismiss is located by the same lat and lon pair.
					if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
						
						WidgetAutomation.dismissMapCallout(widgetPath, (float)Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString()), (float)Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString()));
					}
					else{
						throw new LuaError(206,"Jasmine Exception","No pin is present for the specified co-ordinates");
					}
				}
				// Reached after every branch and for unknown names; a thrown error skips it.
				AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		
		return null;
	}

}
