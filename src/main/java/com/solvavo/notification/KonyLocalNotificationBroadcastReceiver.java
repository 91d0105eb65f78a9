/*
 * Handles this app's local notification broadcasts and routes each one by its action. A
 * ".localnotifications" alarm is either passed to the running app as a LuaTable event or posted as
 * a system notification by showNotification. A ".localnotificationclear" broadcast, which
 * showNotification sets as the notification's delete intent, removes the stored row. On boot the
 * stored rows are read back from LocalNotificationDatabase and rescheduled through
 * LocalNotificationManager. Two static counters are shared across calls and cycle notification ids
 * and action request codes through ranges derived from getNotificationLimit.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import app.automation.ColorValidator;

public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver{

	/**
	 * Notification id and content request code; it cycles through 1..limit, so with limit 3 the
	 * ids run 1, 2, 3, 1 and the fourth notification replaces the first.
	 */
	private static int notificationCounter = 0;
	/**
	 * Request code for action PendingIntents; it stays within limit+1..3*limit+1, so it never
	 * collides with the content request codes 1..limit.
	 */
	private static int requestCodeCounter = 0;
	//Action Type equal to 0 indicates the Wearable button to be visible on smartwatch only.
	private static Integer ACTION_VISIBLEON_WATCH_ONLY = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Each expected action is prefixed with the package name, so only this app's own
		// broadcasts match the first two branches.
		if(action.equals(context.getPackageName() + ".localnotifications")) {

			if(KonyMain.launchMode == 1) {
				KonyMain.launchModeActive = true;
			}else {
				KonyMain.launchModeActive = false;
			}


			// When appState is 1, no system notification is built; only the id and category reach
			// LocalNotificationManager.fireOnlineCallback.
			if(KonyMain.appState == 1) {

				Bundle gcmBundle = intent.getExtras();

				String notificationId = gcmBundle.getString("notificationId");

				String category = gcmBundle.getString("categoryId");

				LuaTable evt = new LuaTable();

				evt.setTable("notificationId", notificationId);

				evt.setTable("categoryId", category);

				LocalNotificationManager.fireOnlineCallback(evt);

			}else {
				showNotification(context,intent);
			}

		}else if(action.equals(context.getPackageName() + ".localnotificationclear")) {

			// The intent here is the delete intent built in showNotification, which keeps the
			// original extras, so notificationId is present.
			Bundle bundle = intent.getExtras();

			String notificationId = bundle.getString("notificationId");
			LocalNotificationDatabase database = new LocalNotificationDatabase();
			database.deleteNotification(notificationId);
			database.close();
		}else if(action.equals ("android.intent.action.BOOT_COMPLETED")) {

			LocalNotificationDatabase database = new LocalNotificationDatabase();

			String[] notificationIds = database.getNotificationIds();

			// getNotificationIds returns null for an empty table or an SQL failure, so nothing is
			// rescheduled in either case.
			if(notificationIds != null) {

				for(String id : notificationIds) {

					String[] notificationDetails = database.getNotification(id);
					if(notificationDetails == null)
						continue;
					String message = notificationDetails[0];
					String title = notificationDetails[1];
					String categoryId = notificationDetails[2];
					String date = notificationDetails[3];
					String format = notificationDetails[4];

					// The stored time is turned back into text with its own format by
					// getNotification, so it is parsed here with that same format. A row whose
					// text no longer parses, or that has no format, is skipped rather than
					// stopping the loop.
					if (format == null)
						continue;
					SimpleDateFormat convertFormat = new SimpleDateFormat(format);
					Date dateToBeConverted;
					try {
						dateToBeConverted = convertFormat.parse(date);
					} catch (ParseException e) {
						continue;
					}
					long timeInMilliSeconds = dateToBeConverted.getTime();

					// Index 5 holds the ALARMID column as text (getNotification fills it from
					// column 6), and that value is passed as the repeat interval.
					int repeatIntervalDuration = Integer.parseInt(notificationDetails[5]);

					// getNotification returns 10 entries when the PRIORITY column exists and 6
					// otherwise; rows from tables without the extra columns are rescheduled with
					// nulls for them.
					if(notificationDetails.length > 6){
						String priority = notificationDetails[6];
						String visibility = notificationDetails[7];
						String backgroundColor = notificationDetails[8];
						String vibrate = notificationDetails[9];
						LocalNotificationManager.scheduleNotification(id, message, title, categoryId, timeInMilliSeconds, repeatIntervalDuration,priority,visibility,backgroundColor,vibrate);
					}
					else{
						LocalNotificationManager.scheduleNotification(id, message, title, categoryId, timeInMilliSeconds, repeatIntervalDuration, null, null ,null, null);
					}

				}
			}
			database.close();
		}

	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context,Intent intent) {

		String packageName = context.getPackageName();

		Bundle b = intent.getExtras();
		String messageObj = b.getString("message");
		String titleObj = b.getString("title");
		String categoryIdObj = b.getString("categoryId");
		String backgroundColorObj = b.getString("backgroundColor");
		Notification notification = null;
		PendingIntent pIntent = null;
		int priority=0;
		boolean bVibrator = false;

		String showNotify = context.getString(context.getResources().getIdentifier("notify_local_msg", "string", packageName));
		// Nothing is posted unless the notify_local_msg resource reads "true", ignoring case.
		if(showNotify==null || !showNotify.equalsIgnoreCase("true")){
			return;
		}

		String notificationIconString = context.getString(context.getResources().getIdentifier("notify_local_msg_icon", "string", packageName));
		int icon = context.getResources().getIdentifier(notificationIconString, "drawable", packageName);
		// getIdentifier returns 0 when the named drawable is missing, so the drawable called
		// "icon" is used instead.
		if(icon==0)
			icon = context.getResources().getIdentifier("icon", "drawable", packageName);
		String sound = context.getString(context.getResources().getIdentifier("notify_local_msg_sound", "string", packageName));
		String vbrate = context.getString(context.getResources().getIdentifier("notify_local_msg_vibrate", "string", packageName));
		String priorityString = context.getString(context.getResources().getIdentifier("notify_local_msg_priority", "string", packageName));
		String visibilityString = context.getString(context.getResources().getIdentifier("notify_local_msg_visibility", "string", packageName));
		String backgroundColorString = context.getString(context.getResources().getIdentifier("notify_local_msg_background_color", "string", packageName));
		String lights = context.getString(context.getResources().getIdentifier("notify_local_msg_lights", "string", packageName));
		String autoCancel = context.getString(context.getResources().getIdentifier("notify_local_msg_clear", "string", packageName));
		// Pre-increment then wrap: with a limit of 2 the counter goes 1, 2, then 3 exceeds 2 and
		// resets to 1.
		if(++notificationCounter > getNotificationLimit(context)){
			notificationCounter = 1;
		}
		int index = notificationCounter;

		Intent notificationIntent = new Intent();
		// The content intent carries every original extra plus requestCode equal to the
		// notification id, so the opened activity can tell which notification was tapped.
		notificationIntent.putExtras(intent.getExtras());
		notificationIntent.putExtra("requestCode", index);
		notificationIntent.setAction(packageName + ".LOCAL_MSG_VIEW");
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		pIntent = PendingIntent.getActivity(context, index, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The incoming intent itself is reused and its action is rewritten to the clear action, so
		// a swipe-away broadcast carries the same notificationId. Using index as the request code
		// with FLAG_UPDATE_CURRENT means the PendingIntent for a reused id is updated.
		Intent deleteNotificationIntent = intent;
		deleteNotificationIntent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotificationclear");
		PendingIntent pIntentForSwipeAction = PendingIntent.getBroadcast(KonyMain.getAppContext(), index, deleteNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(icon)
		.setContentTitle(titleObj)
		.setAutoCancel(true)
		.setContentText(messageObj)
		.setWhen(System.currentTimeMillis())
		.setContentIntent(pIntent)
		.setDeleteIntent(pIntentForSwipeAction);

		ArrayList<NotificationCompat.Action> actionList = new ArrayList<NotificationCompat.Action>();
		ArrayList<NotificationCompat.Action> phoneActionList = new ArrayList<NotificationCompat.Action>();

		NotificationDatabase parser = new NotificationDatabase();

		// Priority precedence follows the order of assignment: this resource value, then a
		// category "priority" property, then the intent's "priority" extra, with the last one set
		// winning.
		if(priorityString!=null && !priorityString.equalsIgnoreCase("")){
			try{
				priority = Integer.parseInt(priorityString);
				nBuilder.setPriority(priority);
			}catch(NumberFormatException e){
				if(KonyMain.DEBUG)
					Log.d("KonyLocalNotificationBroadcastReceiver", "NumberFormatException in priority");
			}
		}
		if(visibilityString!=null && !visibilityString.equalsIgnoreCase("")){
			try{
				nBuilder.setVisibility(Integer.parseInt(visibilityString));
			}catch(NumberFormatException e){
				if(KonyMain.DEBUG)
					Log.d("KonyLocalNotificationBroadcastReceiver", "NumberFormatException in visibility");
			}
		}
		// The color from the intent extra wins; an empty or absent extra falls back to the
		// notify_local_msg_background_color resource.
		if((backgroundColorObj==null) || (backgroundColorObj.equalsIgnoreCase("")))
			backgroundColorObj = backgroundColorString;

		PendingIntent pIntentAction;
		if(categoryIdObj!=null && categoryIdObj.length()>0){
			String[] actionIds = parser.getCategoryActionIds(categoryIdObj);
			if(actionIds!=null){
				String drawable = null;
				for(String actionId : actionIds){
					if(actionId.length() > 0){
						String[] actObject = parser.getAction(actionId);
						if(actObject != null){
							// Index 2 of the action record is its type; type 0 puts the button on
							// the watch only.
							Integer actionFilter = Integer.valueOf(actObject[2]);
							Intent actionIntent = new Intent();
							actionIntent.putExtras(intent.getExtras());
							String pkg = context.getPackageName();
							actionIntent.setAction(pkg + ".LOCAL_MSG_VIEW");
							actionIntent.putExtra("actionId", actionId);
							actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
							int requestCode;
							int lowerLimit = getNotificationLimit(context) + 1;
							int upperLimit = (getNotificationLimit(context) * 3) + 1 ;
							// Worked example with a limit of 2 (lower 3, upper 7): the first
							// action gets 3 because the counter starts at 0, which is not above 2;
							// later actions get 4, 5, 6 and 7, and then 8 exceeds 7 and wraps back
							// to 3.
							if(requestCodeCounter > getNotificationLimit(context))
								requestCodeCounter++;
							else
								requestCodeCounter = lowerLimit;
							if(requestCodeCounter > upperLimit)
								requestCodeCounter = lowerLimit;
							requestCode = requestCodeCounter; // To create different PendingIntents for actions
							// The requestCode extra is the notification id, not the action's own
							// request code, so a pressed action still identifies its notification.
							actionIntent.putExtra("requestCode", index);
							pIntentAction = PendingIntent.getActivity(context, requestCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							int resId = 0;
							try{
								// The image name is the text before the first dot, so "reply.png"
								// becomes "reply"; a name without a dot throws, the exception is
								// swallowed and resId stays 0.
								drawable = actObject[1].substring(0, actObject[1].indexOf(".")); //Getting actionImage
								resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
							}catch(Exception e){}

							NotificationCompat.Action action = new NotificationCompat.Action.Builder(resId, actObject[0], pIntentAction).build();

							// Both sides come from Integer.valueOf, which caches small values, so
							// == matches type 0 here.
							if(actionFilter == ACTION_VISIBLEON_WATCH_ONLY){ // Wearable button to be visible on smartwatch only if type is 0.

								actionList.add(action);
							}else{// Otherwise the button is visible everywhere.

								actionList.add(action);
								phoneActionList.add(action);
							}

						}
					}
				}
				// Every action goes to the wearable extender; only actions not limited to the
				// watch are also added to the phone notification.
				nBuilder.extend(new NotificationCompat.WearableExtender().addActions(actionList));

				for(NotificationCompat.Action action : phoneActionList){
					nBuilder.addAction(action);
				}
			}

			HashMap<String, Object> categoryMap = parser.getProperties(categoryIdObj);
			parser.close();
			if(categoryMap!=null && categoryMap.size()>0){
				Set<String> categoryKeys = categoryMap.keySet();
				for(String key : categoryKeys){
					Object property = categoryMap.get(key);
					if(key.equalsIgnoreCase("priority")){
						// Category properties hold the priority as text that may be decimal, so
						// "1.0" parses to 1 before truncation.
						priority = (int)Double.parseDouble((String) property);
						nBuilder.setPriority(priority);
					}
				}
			}
		}
		if (intent.hasExtra("priority")) {
			priority = b.getInt("priority");
			nBuilder.setPriority(priority);
		}
		// Each resource that reads "true" ORs its bit into one mask, which is applied only once at
		// the end.
		int notificationDefaults = 0;
		if(autoCancel!=null && autoCancel.equalsIgnoreCase("true")){
			notificationDefaults = Notification.FLAG_AUTO_CANCEL;
		}
		if(sound!=null && sound.equalsIgnoreCase("true"))
			notificationDefaults |= Notification.DEFAULT_SOUND;
		if(vbrate!=null && vbrate.equalsIgnoreCase("true")){
			notificationDefaults |= Notification.DEFAULT_VIBRATE;
			bVibrator=true;
		}else{
			bVibrator=false;
		}
		if(lights!=null && lights.equalsIgnoreCase("true"))
			notificationDefaults |= Notification.DEFAULT_LIGHTS;
		// A "vibrate" extra overrides the resource either way; false clears the DEFAULT_VIBRATE
		// bit with &~ and turns channel vibration off.
		if(intent.hasExtra("vibrate")) {
			boolean vibrate;
			vibrate= b.getBoolean("vibrate");
			if(vibrate) {
				notificationDefaults |= Notification.DEFAULT_VIBRATE;
				bVibrator=true;
			}
			else {
				notificationDefaults &= ~Notification.DEFAULT_VIBRATE;
				bVibrator=false;
			}
		}
		// setDefaults is skipped when no bit is set, so the builder keeps its own defaults.
		if(notificationDefaults>0)
			nBuilder.setDefaults(notificationDefaults);
		// From Android O onward a channel is required. Its id is "local_<package>", or
		// "push_<package>" when use_same_channel_details_for_local_notifications is "true", and
		// its importance comes from the final priority. Once a channel exists, the system keeps
		// its importance and vibration setting, so later changes here do not alter it.
		if (KonyMain.mSDKVersion>=Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String useSameChannelForLocalnotification = context.getString(context.getResources().getIdentifier("use_same_channel_details_for_local_notifications", "string", packageName));
			String channelPrefix="local";
			if (useSameChannelForLocalnotification != null && useSameChannelForLocalnotification.equalsIgnoreCase("true")) {
				channelPrefix="push";
			}
			String channelId= channelPrefix + "_" + context.getPackageName();
			String channelTitle = context.getString(context.getResources().getIdentifier("notify_" + channelPrefix + "_msg_channel_title", "string", packageName));
			String channelDescription = context.getString(context.getResources().getIdentifier("notify_" + channelPrefix + "_msg_channel_desc", "string", packageName));
			NotificationChannel channel = new NotificationChannel(channelId, channelTitle, com.solvavo.gcm.GcmPushHandler.importanceForPriority(priority));
			channel.setDescription(channelDescription);
			channel.enableLights(true);
			channel.enableVibration(bVibrator);
			notificationManager.createNotificationChannel(channel);
			nBuilder.setChannelId(channelId);
		}
		// A "visibility" extra overrides the visibility taken from the resource earlier.
		if (intent.hasExtra("visibility"))
			nBuilder.setVisibility(b.getInt("visibility"));	

		// The color is applied only when ColorValidator accepts it, and any exception from
		// resolving it is ignored.
		if((backgroundColorObj!=null) && (ColorValidator.isValidColor(backgroundColorObj))){
			try{
				nBuilder.setColor(ThemeReference.resolveColor(backgroundColorObj));
			}catch(Exception e){};
		}
		notification = nBuilder.build();
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// Posting under index replaces any notification still showing with the same id.
		notificationManagerCompat.notify(index, notification);



	}
	/**
	 * Reads notify_local_msg_notifications_count and caps it at 50; a missing resource or
	 * unparsable text keeps the default of 1.
	 */
	private static int getNotificationLimit(Context context){
		int limit =1;
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", packageName);
		if(resId!=0){
			String notificationCount = context.getString(resId);
			try {
				limit = Integer.parseInt(notificationCount);
				if(limit >50){
					limit =50;
				}
			}
			catch(Exception e) {			
			}
		}
		return limit;
	}
}
