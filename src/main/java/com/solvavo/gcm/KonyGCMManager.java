/*
 * Starts and stops push-notification registration by sending registration and unregistration
 * service intents through the current activity context. Both methods get the activity context from
 * KonyMain and return without doing anything when it is null. Otherwise each records its progress
 * in the shared static registrationState, attaches a PendingIntent under the extra "app", and on
 * newer systems pins the intent to the Google Play services package before starting the service.
 */
package com.solvavo.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import platform.PushRegistrar;

/**
 * @exclude
 */

public final class KonyGCMManager extends PushRegistrar {
	/**
	 * Shared registration progress starts at 0. It becomes 1 after a register request and 2 after
	 * a deregister request, but only once a call gets past the null-context check. It records that
	 * a request was sent, not that it succeeded.
	 */
	public static int registrationState = 0;

	@Override
	public final void registerForRemoteNotifications(String senderId) {
		KonyApplication.getKonyLoggerInstance().log(0,"KonyGCMManager", "KonyGCMManager.registerForRemoteNotifications() called");
		Context actContext = KonyMain.getActContext();
		if (actContext == null) {
			return;
		}
		registrationState = 1;
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// PendingIntent.FLAG_IMMUTABLE is required from API 31 on
		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags = PendingIntent.FLAG_IMMUTABLE;
		}
		// The empty broadcast PendingIntent is sent under the extra name "app" so the registration
		// service can tell which app is asking.
		intent.putExtra("app", PendingIntent.getBroadcast(actContext, 0, new Intent(), flags));
		intent.putExtra("sender", senderId);
		// The intent is made explicit only when both the app's target SDK and the device SDK are
		// at least Lollipop. From Lollipop on, starting a service with an implicit intent is
		// rejected for apps targeting that level.
		if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setPackage("com.google.android.gms");
		}
		actContext.startService(intent);
	}

	@Override
	public final void deregisterRemoteNotifications() {
		KonyApplication.getKonyLoggerInstance().log(0,"KonyGCMManager", "KonyGCMManager.deregisterRemoteNotifications() called");
		Context actContext = KonyMain.getActContext();
		if (actContext == null) {
			return;
		}
		// The state is set before the intent is built, so it reads 2 even if startService later
		// fails.
		registrationState = 2;
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		int flags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags = PendingIntent.FLAG_IMMUTABLE;
		}
		intent.putExtra("app", PendingIntent.getBroadcast(actContext, 0, new Intent(), flags));
		if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP && KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setPackage("com.google.android.gms");
		}
		actContext.startService(intent);
	}
}
