/*
 * Bridges "kony.automation" script calls to the application singleton, choosing the action by
 * index in execute. Only index 3 returns a value (the stored IP address); the other indexes return
 * null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

public final class AutomationLibrary implements Library {
	
	/**
	 * Case numbers in execute follow the order of these names, from 0 for start to 4 for
	 * enableJSDebuggingInAutomationContext.
	 */
	private static String[] methodNames = {"start", "startAutomationClient", "setIPAddress", "getIPAddress",
		"enableJSDebuggingInAutomationContext"};
	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(int index, Object[] args) {
		Object[] r = null;
		switch(index)
		{
			case 0:
				// Starting anything requires the DEBUG and automationEnabled flags to be on;
				// otherwise the call silently does nothing.
				if(KonyMain.DEBUG && KonyApplication.automationEnabled && KonyApplication.getInstance()!=null)
				{
					KonyApplication.getInstance().start((String)args[0],(Boolean)args[1]);
				}
				break;
			case 1:
				// Script numbers arrive as Double, so the port is checked as Double and truncated
				// with intValue, e.g. 8080.0 becomes 8080.
				if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof String &&
				args[1] != LuaNil.nil && args[1] instanceof Double && KonyMain.DEBUG && KonyApplication.automationEnabled
				&& KonyApplication.getInstance()!=null )
					{
						KonyApplication.getInstance().startAutomationClient((String)args[0], ((Double)args[1]).intValue());
					}
					break;
			case 2:
				if(args.length == 1 && args[0] instanceof String){
					KonyApplication.getInstance().ipAddress = (String)args[0];
				}
				break;
			case 3:
				r = new Object[]{KonyApplication.getInstance().ipAddress};
				break;
			case 4:
				if(args.length == 1 && args[0] instanceof Boolean){
					KonyApplication.getInstance().enableJSDebugging((Boolean)args[0]);
				}
				break;
		}
		return r;
	}

}
