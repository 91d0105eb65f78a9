/*
 * Maps five script calls onto JasmineAutomation actions against a map widget. Four of them take a
 * lat/lon table and one takes a number. execute checks the widget-path table once and converts it
 * before dispatching. Each case then checks its own arguments, and every call ends with a sleep
 * for the WidgetPathUtil timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapLib implements Library {
	private static String[] methodNames = new String[] {"click", "zoom", "clickOnPin", "clickOnPinCallout", "dismissCallout" };

	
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
		// This guard runs before the switch, so any call whose first argument is not a table fails
		// with code 202, whatever the id.
		if(!(args.length > 0 && args[0]  instanceof LuaTable))
		{
			throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
		}
		
		// Converted once and shared by all cases.
		String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
		switch (id) {
		case 0: {

			KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER map.click ");
			// Needs exactly two arguments, and the second must be a table.
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable)
			{
				// Code 206 is raised when either the lat or the lon key is nil. A table with only
				// one of them is rejected.
				if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
					// Going through toString lets the value be a number or a numeric string. Text
					// that does not parse throws NumberFormatException rather than a LuaError.
					final double lat = Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString());
					final double lon = Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString());
					// The coordinates are narrowed to float before the call, so precision beyond
					// float is lost.
					JasmineAutomation.swipeAt(widgetPath, (float)lat, (float)lon);
					KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", " EXIT map.click via lat & long");
				}
				else{
					//raise an error
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}

			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map.click Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 1:{
			
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof Double){
				// intValue truncates toward zero, so 3.9 becomes 3 and -1.5 becomes -1, before
				// selectMapMarker gets it.
				final int loc = ((Double)args[1]).intValue();
				JasmineAutomation.selectMapMarker(widgetPath, loc);
			
			}
			else {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		     
        }
		case 2: {

			// Same argument rules as case 0, but the coordinates go to JasmineAutomation.clickAt.
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable)
			{
				if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
					final double lat = Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString());
					final double lon = Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString());
					JasmineAutomation.clickAt(widgetPath, (float)lat, (float)lon);
				}
				else{
					//raise an error
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}

			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT map.clickOnPin Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 3: {

			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable)
			{
				if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
					final double lat = Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString());
					final double lon = Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString());
					// Same parsing as the other coordinate cases, passed to doubleClickAt.
					JasmineAutomation.doubleClickAt(widgetPath, (float)lat, (float)lon);
				}
				else{
					//raise an error
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}

			}
			else {
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT map.clickOnPinCallout Invalid number of arguments passed ");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 4: {
			if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable)
			{
				if(((LuaTable)args[1]).getTable("lat") != LuaNil.nil && ((LuaTable)args[1]).getTable("lon") != LuaNil.nil){
					final double lat = Double.parseDouble(((LuaTable)args[1]).getTable("lat").toString());
					final double lon = Double.parseDouble(((LuaTable)args[1]).getTable("lon").toString());
					// Unlike the other cases, neither argument failure is logged before the error
					// is thrown.
					JasmineAutomation.dismissMapCallout(widgetPath, (float)lat, (float)lon);
				}
				else{
					throw new LuaError(206, "Jasmine Exception", "No pin is present for the specified co-ordinates");
				}

			}
			else {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		
		
		
		}
		// An unknown id skips every case but still sleeps before returning null.
		AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return null;
	}

}
