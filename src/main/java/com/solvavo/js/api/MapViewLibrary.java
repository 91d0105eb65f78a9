/*
 * Implements the kony.ui.Map script methods by routing each call to the MapWidget passed as the
 * first argument. execute picks the thread: two methods run on the caller's thread and return
 * their value, and every other call is wrapped in a Runnable posted through
 * KonyMain.runOnMainThread. dispatch matches the index against the name-to-index map built at
 * construction. It then checks argument count and types, converts scalars with
 * CommonUtil.convertValue and calls the widget. Invalid arguments raise LuaError with code 11001.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;


public final class MapViewLibrary extends com.solvavo.libintf.JSLibrary{
	private HashMap<String, Integer> methodIds;
	/**
	 * Each name here is also a key that dispatch looks up. Renaming one needs the matching branch
	 * renamed too, or the lookup returns null and unboxing it throws.
	 */
	private static String[] methodNames = new String[] {
		    "navigateTo", "navigateToLocation", "addPolyline", "removePolyline", "dismissCallout", 
		    "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", 
		    "removeCircle", "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins", 
		    "setCalloutVisibility", "loadRawResourceStyle", "setBounds", "fitToBounds"};

	public MapViewLibrary() {
		this.methodIds = CommonUtil.indexMethods(this);
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.Map";
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public Object[] execute(final int methodIndex, final Object[] args) {
		//getBounds and setCalloutVisibility run directly and return their result;
		//all other calls are posted to the main thread and return null
		if(methodIndex == methodIds.get("getBounds") || methodIndex == methodIds.get("setCalloutVisibility"))
			return dispatch(methodIndex,args);
		else
		KonyMain.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dispatch(methodIndex, args);
			}
		});
		// Callers of posted methods therefore get null, whatever dispatch later does.
		return null;
	}

	/**
	 * Walks an if-else chain that compares methodIndex with each name's looked-up index. Only the
	 * getBounds branch fills ret, so every other branch, and an index that matches no branch,
	 * returns null.
	 */
	private Object[] dispatch(final int methodIndex, final Object[] args){
		Object[] ret = null;
		if(methodIndex == methodIds.get("navigateTo")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing mapview.navigateTo() method");
			// Requires exactly three arguments: the widget, an index and a callout flag.
			if(args == null || args.length != 3)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
			else {
				// The converted value is cast to Double and truncated by intValue, so 2.9 becomes
				// index 2.
				int index = ((Double)CommonUtil.convertValue(args[1], 1)).intValue();
				// The cast unboxes a Boolean, so convertValue must return one here or a
				// ClassCastException follows.
				boolean showCallout = (boolean)CommonUtil.convertValue(args[2], 0);
				((MapWidget)args[0]).navigateTo(index, showCallout);
			}
		} else if(methodIndex == methodIds.get("navigateToLocation")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing mapview.navigateToLocation() method");
			// Requires exactly four arguments: the widget, a table and two flags converted the
			// same way as in navigateTo.
			if(args == null || args.length != 4)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
			else {
				boolean dropPin = (boolean)CommonUtil.convertValue(args[2], 0);
				boolean showCallout = (boolean)CommonUtil.convertValue(args[3], 0);
				((MapWidget)args[0]).navigateToLocation((LuaTable)args[1], dropPin, showCallout);
			}
		} else if(methodIndex == methodIds.get("addPolyline")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing addPolyline() method");
			// Requires exactly two arguments. addPolyline passes the table with true, and
			// removePolyline below casts its second argument to String.
			if(args == null || args.length != 2)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
			else {
				((MapWidget)args[0]).addPolyline((LuaTable)args[1], true);
			}
		} else if(methodIndex == methodIds.get("removePolyline")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing removePolyline() method");
			if(args == null || args.length != 2)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
			else {
				((MapWidget)args[0]).removePolyline((String) args[1]);
			}
		} else if(methodIndex == methodIds.get("dismissCallout")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing dismissCallout() method");
			// Only the widget is required; the table argument is optional.
			if(args == null || args.length <= 0)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
			else {
				MapWidget mapView = (MapWidget)args[0];
				LuaTable obj = null;
				// The table is used only when exactly two arguments arrive. With one argument, or
				// with three or more, null is passed and any extra arguments are ignored.
				if (args.length == 2) {
					obj = (LuaTable) args[1];
				}
				mapView.dismissCallout(obj);

			}
		} else if(methodIndex == methodIds.get("getBounds")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing getBounds() method");
			// Runs synchronously from execute, so the bounds reach the caller in a one-element
			// array.
			if(args == null || args.length <= 0)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
			else {
				ret = new Object[1];
				ret[0] = ((MapWidget)args[0]).getBounds();
			}
		} else if(methodIndex == methodIds.get("clear")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing clear() method");
			// clear takes the widget alone, and any extra argument is rejected.
			if(args == null || args.length!=1)
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
			else {
				MapWidget mapView = (MapWidget)args[0];
				mapView.clear();

			}
		} else if(methodIndex == methodIds.get("addPolygon")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing addPolygon() method");
			// Only the second argument's type is checked. The first is cast to MapWidget without a
			// check, so a different type there throws ClassCastException.
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
			else {
				((MapWidget)args[0]).addPolygon((LuaTable) args[1], true);

			}
		} else if(methodIndex == methodIds.get("removePolygon")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing removePolygon() method");
			// Any non-nil value is accepted and passed as its toString form, so a Double 3.0
			// arrives as the text 3.0.
			if(args == null || args.length<=1 || (args[1] == null || args[1] == LuaNil.nil) )
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
			else {
				((MapWidget)args[0]).removePolygon(args[1].toString());

			}
		} else if(methodIndex == methodIds.get("addCircle")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing addCircle() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
			else {
				((MapWidget)args[0]).addCircle((LuaTable) args[1], true);

			}
		} else if(methodIndex == methodIds.get("removeCircle")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing removeCircle() method");
			// Same rule as removePolygon: any non-nil value, passed in its string form.
			if(args == null || args.length<=1 || ( args[1] == null || args[1] == LuaNil.nil))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
			else {
				((MapWidget)args[0]).removeCircle(args[1].toString());

			}
		} else if(methodIndex == methodIds.get("addPin")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing addPin() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
			else {
				((MapWidget)args[0]).addPin((LuaTable) args[1]);

			}					
		} else if(methodIndex == methodIds.get("addPins")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing addPins() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
			else {
				((MapWidget)args[0]).addPins((LuaTable) args[1]);

			}
		} else if(methodIndex == methodIds.get("removePin")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing removePin() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
			else {
				((MapWidget)args[0]).removePin((LuaTable) args[1]);

			}					
		} else if(methodIndex == methodIds.get("removePins")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing removePins() method");
			if(args == null || args.length <= 1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
			else {
				final MapWidget mapView = (MapWidget)args[0];
				final LuaTable pins = (LuaTable)args[1];
				KonyApplication.getKonyLoggerInstance().log(3, "LuaMap",  " Calling removePins API " + pins);
				// Visits pins.list from position 0 up to pins.size() minus one and casts each
				// element to a table. A table of three pins therefore makes three removePin calls,
				// in order.
				for(int n = 0; n < pins.size(); n++){
					mapView.removePin((LuaTable) pins.list.get(n));
				}
			}
		} else if(methodIndex == methodIds.get("updatePin")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing updatePin() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
			else {
				((MapWidget)args[0]).updatePin((LuaTable) args[1]);

			}					
		} else if(methodIndex == methodIds.get("updatePins")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing updatePins() method");
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
			else {
				((MapWidget)args[0]).updatePins((LuaTable) args[1]);

			}					
		} else if(methodIndex == methodIds.get("setCalloutVisibility")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSMapLib", "Executing setCalloutVisibility() method");
			// Needs at least three arguments: the widget, a Boolean and a table. This branch runs
			// synchronously from execute but still returns null.
			if(args == null || args.length<=2 || !(args[1] instanceof Boolean) || !( args[2] instanceof LuaTable ))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
			else {
				((MapWidget)args[0]).setCalloutVisibility((Boolean) args[1], (LuaTable) args[2]);

			}					
		}else if(methodIndex == methodIds.get("loadRawResourceStyle")) {
			String method="kony.map.ui.loadRawResourceStyle";
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapLib", " ENTER "+method);
			// The style argument may be a String, null or nil. Any other type, or fewer than two
			// arguments, is logged as an exit and then rejected.
			if(args == null || args.length<=1 || !(args[1] instanceof String ||args[1]==null||args[1] == LuaNil.nil))
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSMapLib", " EXIT  "+method+" via invalid args error code : 11001");
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method", 11001);
			}
			else {
				// A missing or nil third argument means no callback, and a Function is passed
				// through. Anything else is an error, so two arguments or a nil third both call
				// with null.
				if(args.length <= 2 || args[2] == LuaNil.nil){
					((MapWidget)args[0]).loadRawResourceStyle(args[1],null);
				}
				else if(args[2] instanceof Function){
					((MapWidget)args[0]).loadRawResourceStyle(args[1],args[2]);
				}
				else{
					KonyApplication.getKonyLoggerInstance().log(1, "JSMapLib", " EXIT  "+method+" via expected type-function");
					throw new LuaError("Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function", 11001);
				}
			}					
			// Logged only on success; the two error paths write their own EXIT line before
			// throwing.
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapLib", " EXIT "+method);
		}else if(methodIndex == methodIds.get("setBounds")) {
			
			// setBounds and fitToBounds write no log lines but apply the same widget-plus-table
			// check.
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setBounds() method", 11001);
			else {
				((MapWidget)args[0]).setBounds((LuaTable) args[1]);

			}					
		}else if(methodIndex == methodIds.get("fitToBounds")) {
			
			if(args == null || args.length<=1 || !(args[1] instanceof LuaTable))
				throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method", 11001);
			else {
				((MapWidget)args[0]).fitToBounds((LuaTable) args[1]);

			}					
		}
		return ret;
	}
	
	

}
