/*
 * Maps voltmx.map calls onto MapService. searchRoutes and decode call static methods, while
 * containsLocation and distanceBetween go through the shared instance from getInstance. The whole
 * params array is passed each time, and each returning call wraps its single value in a
 * one-element array. searchRoutes returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import runtime.MapService;

public final class MapLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.map";
	}

	public static boolean mapFlag = false;

	@Override
	public final Object[] execute(String actionName, Object[] params) {
		KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " ENTER voltmx.map." + actionName );
		Object[] result  = null;
		switch (actionName.intern()) {
			case "searchRoutes":
				MapService.searchRoutes(params);
				KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT voltmx.map." + actionName );
				break;
	
		    case "containsLocation":
		    	result = new Object[] {MapService.getInstance().containsLocation(params)};
				KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT voltmx.map." + actionName );
		    	break;
	
		    case "decode" :
		    	result = new Object[] {MapService.decode(params)};
				KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT voltmx.map." + actionName );
		    	break;
		    	
		    case "distanceBetween" :
		    	result = new Object[] {MapService.getInstance().distanceBetween(params)};
				KonyApplication.getKonyLoggerInstance().log(1, "JSMapServiceLib", " EXIT voltmx.map." + actionName );
		    	break;
	
			default:
	
			}
			return result;
		}
	
}
