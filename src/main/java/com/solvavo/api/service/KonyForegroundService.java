/*
 * Runs a started service that shows, refreshes or withdraws one persistent notification, chosen by
 * the integer "ForegroundServiceActionType" extra on each start intent. Command 1 promotes the
 * service to foreground or re-posts the notification, command 2 drops foreground state, and
 * command 3 refreshes a notification only while the service is already in foreground.
 * buildNotification turns the LuaTable prepared by KonyForegroundServiceConnectionManager into a
 * notification whose body and buttons send intents back to the app activity or to the manager's
 * broadcast receiver. The magicKey field carries the last auto-hide flag between commands.
 */
package com.solvavo.api.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;

import com.solvavo.api.util.CommonUtil;

public class KonyForegroundService extends Service {

	private NotificationManager notificationManager;
	/**
	 * Holds the last auto-hide value read by command 1 or 3 and defaults to true until then; it
	 * decides both whether posting is skipped while the app is visible and whether command 2 stops
	 * foreground.
	 */
	private boolean magicKey = true;

	/**
	 * Extra name for the activity intents, which carry 6 for a body tap and 5 for the launch
	 * button.
	 */
	public static String SERVICE_EXTRA_KEY="foregroundService";

	/**
	 * Key that parseConfig substitutes for any action of type 11001; it selects the
	 * activity-launching button and keys its callback.
	 */
	public static String LAUNCH_ACTIVITY_ACTION="Launch Activity";

	/**
	 * Key of the body-tap callback; an action entry with this text is never turned into a button.
	 */
	public static String NOTIFICATION_CLICK_ACTION="Notification OnClick";

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(android.R.string.unknownName);
			NotificationChannel channel = new NotificationChannel("channel_01", name,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * build notification method
	 */
	private Notification buildNotification(LuaTable notificationObject) {
		Notification notification = null;
		Context appContext = KonyMain.getAppContext();
		String resPackage = appContext.getPackageName();
		// The icon is looked up by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		int iconId = appContext.getResources().getIdentifier(KonyMain.getNotificationIconName(), "drawable", resPackage);

		// The channel id must match the one created in onCreate. parseConfig always stores a title
		// and a body, with an empty string when no body was given.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_01")
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setSmallIcon(iconId).setContentTitle(notificationObject.getTable(KonyForegroundServiceConnectionManager.titleKey).toString())
				.setContentText(notificationObject.getTable(KonyForegroundServiceConnectionManager.bodyKey).toString());
		/* **
		The following block of code handles click action on notification body
		Default action is launch/bring to front the app activity
		*/
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(resPackage, resPackage + "." + KonyMain.getAppName());
		// 6: notification body click
		notificationIntent.putExtra(SERVICE_EXTRA_KEY, 6);
		// Request code 0 differs from the launch button's code 1, so the two activity
		// PendingIntents stay separate and keep their own extra values (6 versus 5).
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(contentIntent);
		/* **
		Handle actions on notifications
		*/
		Object actions = notificationObject.getTable(KonyForegroundServiceConnectionManager.actionsKey);
		// The actions table is present only when the config had valid actions. Each entry is a
		// string key: either a button title or LAUNCH_ACTIVITY_ACTION for a type-11001 action.
		if(actions != LuaNil.nil && actions instanceof LuaTable) {
			LuaTable actionsTable = (LuaTable) actions;
			Object action;
			String actionTitle;
			Intent launchIntent;
			Intent actionIntent;
			PendingIntent pactionIntent;
			int pendingIntentCode = 0;
			/* **
			Each action is displayed as separate button on the notification. Below block of code iterates
			through all the actions and displays at notification level
			*/
			for (Iterator it = actionsTable.list.iterator(); it.hasNext();) {
				action = it.next();
				actionTitle = action.toString();
				if (actionTitle.equals(NOTIFICATION_CLICK_ACTION)) {
					continue;
				} else if (LAUNCH_ACTIVITY_ACTION.equals(actionTitle)) { // separate handling in case of launch activity action
					launchIntent = new Intent();
					launchIntent.setClassName(resPackage, resPackage + "." + KonyMain.getAppName());
					// 5: launch activity action
					launchIntent.putExtra(SERVICE_EXTRA_KEY, 5);
					pactionIntent = PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_IMMUTABLE);// calling activity with diff request code
					// The button shows the localized label that parseConfig stored under
					// LAUNCH_ACTIVITY_ACTION, not the key itself.
					notificationBuilder.addAction(0, notificationObject.getTable(LAUNCH_ACTIVITY_ACTION).toString(), pactionIntent);
				} else {
					actionIntent = new Intent(this, KonyForegroundServiceConnectionManager.KonyForegroundServiceBroadcastReceiver.class);
					actionIntent.putExtra("ForegroundServiceNotificationActionTitle", actionTitle);
					actionIntent.putExtra("ForegroundServiceActionType", 4);
					// Each broadcast button takes the next request code (0, 1, 2, ...) so its
					// PendingIntent is not merged with another, and FLAG_UPDATE_CURRENT refreshes
					// the extras of a matching one from an earlier build. Type 4 makes the
					// receiver pass this title to dispatchCallback.
					pactionIntent = PendingIntent.getBroadcast(this, pendingIntentCode++, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);// not calling the activity but just broadcast
					notificationBuilder.addAction(0, actionTitle, pactionIntent);
				}			}
		}
		notification = notificationBuilder.build();
		return notification;
	}

	/**
	 * Scans the running services for one with this class name that is flagged foreground. It
	 * returns false when no ActivityManager is available.
	 */
	private boolean isServiceInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (manager == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (getClass().getName().equals(service.service.getClassName())) {
				if (service.foreground) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public int onStartCommand(Intent intent, int i, int j) {
		if(intent == null) {
		} else {
			switch(intent.getIntExtra("ForegroundServiceActionType", 0)) {
				case 1:
					LuaTable notificationObject = (LuaTable) intent.getSerializableExtra("fgNotificationObject");

					// A non-null result is cast to Boolean; null leaves the previous magicKey in
					// place.
					Object magicKeyObj = CommonUtil.convertValue(notificationObject.getTable(KonyForegroundServiceConnectionManager.autoHideKey), 0);
					if (magicKeyObj != null) {
						magicKey = (Boolean) magicKeyObj;
					}

					boolean isAppInForeground = intent.getBooleanExtra("isActivityInForeground", false);

					// Nothing is posted when the app is visible and auto-hide is on. Otherwise the
					// first command 1 calls startForeground, and later ones re-post under the same
					// id, replacing the notification already shown.
					if(isAppInForeground && magicKey) {
					} else {
						if(!isServiceInForeground(this)) {
							// Service is not in foreground yet, so promote it to foreground.
							startForeground(12345678, buildNotification(notificationObject));
						} else {
							notificationManager.notify(12345678, buildNotification(notificationObject));
						}
					}
					break;
				case 2:
					// This command is sent from onStart when an activity becomes visible. With
					// removal set to true, the notification disappears together with foreground
					// state, but only when auto-hide is on.
					if(magicKey) {
						stopForeground(true);
					}
					break;
				case 3:
					LuaTable updatedNotificationObject = (LuaTable) intent.getSerializableExtra("fgNotificationObject");

					magicKeyObj = CommonUtil.convertValue(updatedNotificationObject.getTable(KonyForegroundServiceConnectionManager.autoHideKey), 0);
					if (magicKeyObj != null) {
						magicKey = (Boolean) magicKeyObj;
					}

					isAppInForeground = intent.getBooleanExtra("isActivityInForeground", false);

					if(isAppInForeground && magicKey) {
					} else {
						// An update re-posts only when the service is already in foreground, so
						// command 3 never promotes it.
						if(isServiceInForeground(this)) {
							notificationManager.notify(12345678, buildNotification(updatedNotificationObject));
						}
					}
					break;
				default:
					break;
			}
		}
		return START_NOT_STICKY;
	}
}
