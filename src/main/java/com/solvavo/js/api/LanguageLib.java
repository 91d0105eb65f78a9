/*
 * Exposes a getter and a setter for the app-wide uncaught-exception handler held by KonyMain. The
 * getter returns the handler in a one-element array, or null when none is set. Every other path,
 * including unknown action names, returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class LanguageLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.lang";
	}

	@Override
	public final Object[] execute(String actionName, Object[] params) {
		KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " ENTER kony.lang." + actionName );
		switch (actionName.intern()) {

		case "setUncaughtExceptionHandler":
				// A missing argument leaves the current handler untouched. Java null or LuaNil.nil
				// clears it, a Function replaces it, and any other type is ignored.
				if (params != null && params.length > 0) {
					if (params[0] == null || params[0] == LuaNil.nil) {
						KonyMain.setUncaughtExceptionHandler((Function) null);
					} else if (params[0] instanceof Function) {
						KonyMain.setUncaughtExceptionHandler((Function) params[0]);
					}
				}
				KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + actionName );
			break;

		case "getUncaughtExceptionHandler":
			Function ueh = KonyMain.getUncaughtExceptionHandler();
			if (ueh != null) {
				KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + actionName );
				return new Object[] {ueh};
			} else {
				KonyApplication.getKonyLoggerInstance().log(1, "JSLanguageLib", " EXIT kony.lang." + actionName );
			}
			break;
		default:
		}
		return null;
	}

}
