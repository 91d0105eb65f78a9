/*
 * Safe-browsing settings for the browser widget, exposed to scripts. Two setters hand a script
 * Function, and for one of them a domain list, to static methods on BrowserWidget. One getter
 * returns the privacy-policy URL from KonyWeb as a one-element result array. Invalid arguments
 * raise LuaError with code 11001.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class BrowserSettingsLibrary extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.ui.BrowserSettings";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		Object[] rVal = null;

		switch(methodName.intern()) {
			case "setSafeBrowsingWhitelist": 
				// The null check comes first, so a missing argument array raises the LuaError
				// instead of a NullPointerException.
				if (params == null || params.length != 2 || !(params[0] instanceof LuaTable) || !(params[1] instanceof Function)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setSafeBrowsingWhitelist() method", 11001);
				}

				LuaTable whitelistDomains;
				whitelistDomains = (LuaTable) params[0];
				// An empty domain table is accepted without error but skips the call entirely, so
				// the callback is not registered from here.
				if (whitelistDomains.list.size() > 0) {
					Function callback;
					callback = (Function) params[1];
					BrowserWidget.setSafeBrowsingWhitelist(whitelistDomains.list, callback);
				}
				break;

			case "getSafeBrowsingPrivacyPolicyUrl": 
				String safeBrowsingPrivacyPolicyUrl;
				safeBrowsingPrivacyPolicyUrl = com.solvavo.api.ui.KonyWeb.getPrivacyPolicyUrl();
				rVal = new Object[] {safeBrowsingPrivacyPolicyUrl};
				break;

			case "setOnSafeBrowsingInitializedCallback": 
				// Arguments beyond the first are allowed here, unlike the whitelist setter, which
				// demands exactly two.
				if (params == null || params.length <= 0 || !(params[0] instanceof Function)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to browser setttings setOnSafeBrowsingInitializedCallback() method", 11001);
				}

				BrowserWidget.setOnSafeBrowsingInitializedCallback((Function) params[0]);
				break;

		}
		return rVal;
	}

}
