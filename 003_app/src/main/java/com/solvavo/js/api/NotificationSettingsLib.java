/*
 * Maps method names called from JavaScript in this namespace onto NotificationHelper calls.
 * createAction and createCategory return the helper's result. The other four recognised methods
 * run for their effect and return null, and unrecognised names do nothing and also return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.NotificationHelper;

public final class NotificationSettingsLib extends JSLibrary {
    
	@Override
	public final String getNameSpace() { return "kony.notificationsettings"; }

    @Override
    public final Object[] execute(String method, Object[] params)	{
        Object[] retval = null;

        KonyApplication.getKonyLoggerInstance().log(1,"JSNotificaitonSetingsLib", " EXIT kony.notificationSettings." + method);
        // Interning lets the == comparisons below match the interned string literals; without it,
        // equal but distinct strings would match no branch.
        method = method.intern();
        if (method == "createAction") {
        	  retval=NotificationHelper.createAction(params);
        } else if (method == "createCategory") {
          	retval=NotificationHelper.createCategory(params);
        } else if (method == "registerCategory") {
          	NotificationHelper.registerCategory(params);
        } else if (method == "setProperties") {
           	NotificationHelper.setProperties(params);
        } else if (method == "setShowBadge") {
           	NotificationHelper.setShowBadge(params);
        } else if (method == "pickTitleAndDescriptionFromPushPayload") {
           	NotificationHelper.pickTitleAndDescriptionFromPushPayload(params);
        }
        // Null here means no value for JavaScript, whether the method returns nothing or was not
        // recognised.
        return retval;
    }
}
