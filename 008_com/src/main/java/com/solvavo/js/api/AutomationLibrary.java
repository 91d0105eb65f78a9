/*
 * Exposes a "kony.automation" script namespace whose execute method dispatches on an index to
 * write or read the automation endpoint held on the shared KonyApplication instance.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

public final class AutomationLibrary implements Library {
	private static String[] methodNames = new String[]{"start", "startAutomationClient"};
	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] params) {
		Object[] retVal = null;
		switch (methodIndex) {
			case 1:
				if (params.length == 1 && params[0] instanceof String) {
					
				}
				break;
			case 2:
				if (params.length == 1 && params[0] instanceof String) {
					// Only a single String argument is stored; any other argument shape leaves the
					// endpoint unchanged.
					KonyApplication.getInstance().automationEndpoint = (String) params[0];
				}
				break;
			case 3:
				// Returns the stored endpoint as the only element of the result; unhandled indices
				// return null.
				retVal = new Object[] {KonyApplication.getInstance().automationEndpoint};
				break;
			default:
				break;
		}
		return retVal;
	}
}
