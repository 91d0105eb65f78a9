/*
 * Script-facing automation controls that read and write settings on the automation VM returned by
 * KonyApplication.getKonyAutomationVM(). setIPAddress and getIPAddress share that VM's ipAddress
 * field. Only getIPAddress returns a value; the other cases return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

public final class AutomationLibrary extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.automation";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		Object[] rVal = null;

		switch(methodName.intern()) {
			/* voltmx.automation.start
			 */
			case "start": 
				boolean isForEmulator = KonyMain.DEBUG;
				break;

			case "startAutomationClient": 
				if (params.length >= 2 && params[0] != LuaNil.nil && (params[0] instanceof String) && params[1] != LuaNil.nil && (params[1] instanceof Double)) {
					isForEmulator = KonyMain.DEBUG;
				}
				break;

			case "setIPAddress": 
				// Any call other than exactly one String argument is ignored silently rather than
				// raising an error.
				if (params.length == 1 && (params[0] instanceof String)) {
					KonyApplication.getKonyAutomationVM().ipAddress = (String) params[0];
				}
				break;

			case "getIPAddress": 
				// The stored address is wrapped as a single-element result, and it may be null if
				// nothing has been set.
				rVal = new Object[] {KonyApplication.getKonyAutomationVM().ipAddress};
				break;

			case "enableJSDebuggingInAutomationContext": 
				/* voltmx.automation.enableJSDebuggingInAutomationContext
				 * param1: boolean
				 */
				if (params.length == 1 && (params[0] instanceof Boolean)) {
					// The instanceof check above rules out null, so the Boolean can be unboxed
					// here.
					KonyApplication.getKonyAutomationVM().setDebugEnabled((Boolean) params[0]);
				}
				break;

		}
		return rVal;
	}

}
