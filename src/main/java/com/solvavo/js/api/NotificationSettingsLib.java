/*
 * Passes voltmx.notificationsettings calls straight to NotificationSettings with the raw argument
 * array. createAction and createCategory return whatever array it builds. The registering and
 * setting actions return null, and an unknown name does nothing.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.NotificationSettings;

public final class NotificationSettingsLib  extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.notificationsettings";
	}

	@Override
	public final Object[] execute(String name, Object[] args) {
		String action = name.intern();
		Object[] result = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSNotificaitonSetingsLib" , " EXIT kony.notificationSettings." + action );
		switch (action) {
		case "createAction": 
			result = NotificationSettings.createAction(args);
			break;

		case "createCategory": 
			result = NotificationSettings.createCategory(args);
			break;

		// The JS name is singular, while the target method is registerCategories.
		case "registerCategory": 
			NotificationSettings.registerCategories(args);
			break;

		case "setProperties":
			NotificationSettings.setProperties(args);
			break;

		case "setShowBadge":
			NotificationSettings.setShowBadge(args);
			break;

		case "pickTitleAndDescriptionFromPushPayload":
			NotificationSettings.pickTitleAndDescriptionFromPushPayload(args);
			break;
		default:
		}
		return result;
	}
}
