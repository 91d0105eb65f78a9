/*
 * Bridges four kony.map script calls to MapService and logs entry and exit around each one.
 * searchRoutes and decode go to static methods, while the other two use the shared instance. Every
 * call except searchRoutes returns its result wrapped in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

import runtime.MapService;

public final class MapServiceLibrary implements Library{
	private static String[] methodNames = new String[] { 
	    "searchRoutes", "containsLocation", "decode", "distanceBetween" };

	
	@Override
	public String getNameSpace() {
		return "kony.map";
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}
	
	
	public static boolean initialized = false;
	
	@Override
	public Object[] execute(final int methodIndex, final Object[] args) {
		// An index outside 0 to 3 fails here with ArrayIndexOutOfBoundsException while the log
		// text is built, before the switch runs.
		KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " ENTER kony.map."+getMethods()[methodIndex]);
		Object[] ret = null;
		switch(methodIndex) {
		case 0:
			// Nothing is wrapped for this call, so execute returns null.
			MapService.searchRoutes(args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map."+getMethods()[methodIndex]);
			break;
		case 1:
			ret = new Object[1];
			ret[0] = MapService.getInstance().containsLocation(args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map."+getMethods()[methodIndex]);
			break;
		case 2:
			ret = new Object[1];
			ret[0] = MapService.decode(args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map."+getMethods()[methodIndex]);
			break;
		case 3:
			ret = new Object[1];
			ret[0] = MapService.getInstance().distanceBetween(args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT kony.map."+getMethods()[methodIndex]);
			break;
		}
		return ret;
	}
}
