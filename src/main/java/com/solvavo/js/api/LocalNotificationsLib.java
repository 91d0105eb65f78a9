/*
 * Forwards voltmx.localnotifications calls to LocalNotificationManager, passing the argument array
 * unchanged. Only getNotifications yields a result array, and only setCallbacks produces a status
 * that can turn into an error.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationsLib  extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.localnotifications";
	}

	@Override
	public final Object[] execute(String name, Object[] args) {
		String action = name.intern();
		int status = 0;
		Object[] result = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib" , " ENTER voltmx.localnotifications." + action );
		switch (action) {
		case "create":
			LocalNotificationManager.create(args);
			break;

		case "cancel":
			LocalNotificationManager.cancel(args);
			break;

		case "setCallbacks":
			status = LocalNotificationManager.setCallbacks(args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib" , " EXIT voltmx.localnotifications.setCallbacks " );
			break;

		case "getNotifications": 
			result = LocalNotificationManager.listNotifications();
			KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib" , " EXIT voltmx.localnotifications.getNotifications " );
			break;

		default:

		}
		// status stays 0 for every action except setCallbacks. A status of 1400 raises error 101
		// and 1401 raises 102, while any other value is ignored and null is returned.
		if (status == 1400) { 
			throw new LuaError("Invalid number of arguments for voltmx.localnotifications API's", 101);
		} else if (status == 1401){
			throw new LuaError("Illegal arguments for voltmx.push API's", 102);
		} 
		
		return result;
	}
}
