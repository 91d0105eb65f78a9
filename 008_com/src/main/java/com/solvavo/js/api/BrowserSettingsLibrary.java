/*
 * Bridges "kony.ui.BrowserSettings" script calls to BrowserSafeBrowsing: index 0 checks and
 * forwards a whitelist with its callback, index 1 reads the safe-browsing state, and index 2
 * registers an initialization callback. Bad arguments raise a LuaError with code 11001.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserSafeBrowsing;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class BrowserSettingsLibrary implements Library {

	@Override
	public final String getNameSpace() {
		return "kony.ui.BrowserSettings";
	}

	@Override
	public final String[] getMethods() {
		// No method name array is supplied; callers get null.
		return null;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] params) {
		Object[] retVal = null;
		switch (methodIndex) {
			case 0:
				if (params == null || params.length != 2 || !(params[0] instanceof LuaTable) || !(params[1] instanceof Function)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
				}
				
				LuaTable listTable = (LuaTable) params[0];
				// An empty whitelist is skipped without calling setWhitelist, so the callback is
				// not passed on.
				if (listTable.list.size() > 0) {
					Function callback = (Function) params[1];
					BrowserSafeBrowsing.setWhitelist(listTable.list, callback);
				}
				break;
			case 1:
				retVal = new Object[] { BrowserSafeBrowsing.getState() };
				break;
			case 2:
				// Only the first argument is checked and used; any extra arguments are ignored.
				if (params == null || params.length <= 0 || !(params[0] instanceof Function)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
				}

				final Function nCallback = (Function) params[0];
				BrowserSafeBrowsing.setOnInitializedCallback(nCallback);
				break;
			default:
				break;
		}
		return retVal;
	}
}
