package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.NotificationSettingsManager;

public final class NotificationSettingsLib  extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "voltmx.notificationsettings";
	}

	@Override
	public final Object[] execute(String name, Object[] args) {
		String action = name.intern();
		Object[] result = null;
		// The log says EXIT although it runs before the action.
		KonyApplication.getKonyLoggerInstance().log(1, "JSNotificaitonSetingsLib" , " EXIT kony.notificationSettings." + action );
		switch (action) {
		case "createAction": 
			// Only createAction and createCategory return values; the other actions return null.
			result = NotificationSettingsManager.createAction(args);
			break;

		case "createCategory": 
			result = NotificationSettingsManager.createCategory(args);
			break;

		case "registerCategory": 
			NotificationSettingsManager.registerCategory(args);
			break;

		case "setProperties":
			NotificationSettingsManager.setProperties(args);
			break;

		case "setShowBadge":
			NotificationSettingsManager.setShowBadge(args);
			break;

		case "pickTitleAndDescriptionFromPushPayload":
			NotificationSettingsManager.pickTitleAndDescriptionFromPushPayload(args);
			break;
		default:
		}
		return result;
	}
}
