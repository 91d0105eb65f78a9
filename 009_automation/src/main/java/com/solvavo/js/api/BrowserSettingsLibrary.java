/*
 * Backs the "kony.ui.BrowserSettings" namespace by handing script arguments to
 * SafeBrowsingSettings. Index 0 sets a whitelist with a callback, 1 reads the status, and 2
 * registers an initialization callback. Bad arguments for 0 and 2 raise a LuaError with code
 * 11001, and only index 1 returns a value.
 */
package com.solvavo.js.api;

import java.util.List;

import com.solvavo.api.ui.SafeBrowsingSettings;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class BrowserSettingsLibrary  implements Library {
	
	@Override
	public final String getNameSpace() {
		return "kony.ui.BrowserSettings";
	}

	@Override
	public final String[] getMethods() {
		return null;
	}

	@Override
	public final Object[] execute(int index, Object args[]) {
		Object[] retVal = null;
		switch(index)
		{
		 case 0: 
			 	// Requires exactly a table and a function; a table whose list part is empty passes
			 	// this check but sets nothing.
			 	if (args != null && args.length ==2 && args[0] instanceof LuaTable && args[1] instanceof Function) {
					Object keyValue;
					Function param2;
					LuaTable tab = (LuaTable) args[0];
					List<Object> jsArray;
					if (tab.list.size() > 0) {
						keyValue = args[1];
						param2 = (Function) keyValue;
						jsArray = tab.list;
						SafeBrowsingSettings.setWhitelist(jsArray, param2);
					}
				}else{
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
				}
			 	break;
		 case 1:
			 	String safeStatus = SafeBrowsingSettings.getStatus();
			 	retVal = new Object[] { safeStatus };
			    break;
		 case 2:
			    // Arguments beyond the first are ignored; only the first must be a function.
			    if (args != null && args.length > 0 && args[0] instanceof Function) {
					Function jsSafeBrowsingInitializationCallback = (Function) args[0];
					SafeBrowsingSettings.setOnInitializedCallback(jsSafeBrowsingInitializationCallback);
				} else {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method",
							11001);
				}
			    break;
		}
		return retVal;
	}
}
