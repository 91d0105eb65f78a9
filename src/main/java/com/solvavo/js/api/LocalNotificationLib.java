/*
 * Forwards kony.localnotifications calls to LocalNotificationManager and turns status codes into
 * script errors. create and cancel return null, and getNotifications returns the manager's array
 * directly. Only setCallbacks yields a status, which is checked after dispatch.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLib extends JSLibrary {
    public final String getNameSpace() {
        return "kony.localnotifications";
    }

    public final Object[] execute(String methodName, Object[] args) {
        // Reassigning the interned name means the log line and the == branch tests both use the
        // canonical string instance.
        methodName = methodName.intern();
        Object[] result = null;
        KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib", " ENTER kony.localnotifications." + methodName);
        int status = 0;
        String method;
        if((method = methodName) == "create") {
            LocalNotificationManager.create(args);
        } else if(method == "cancel") {
            LocalNotificationManager.cancel(args);
        } else if(method == "setCallbacks") {
            status = LocalNotificationManager.setCallbacks(args);
            KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.setCallbacks ");
        } else if(method == "getNotifications") {
            result = LocalNotificationManager.listNotifications();
            KonyApplication.getKonyLoggerInstance().log(1, "JSLocalNotificationLib", " EXIT kony.localnotifications.getNotifications ");
        }

        // 1400: wrong argument count, 1401: illegal arguments
        if(status == 1400) {
            throw new LuaError("Invalid number of arguments for kony.localnotifications API's", 101);
        } else if(status == 1401) {
            throw new LuaError("Illegal arguments for kony.push API's", 102);
        } else {
            return result;
        }
    }
}
