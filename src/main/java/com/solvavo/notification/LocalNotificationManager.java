/*
 * Turns Lua calls into Android alarms for local notifications and keeps a record of each one in
 * LocalNotificationDatabase. create validates the options table, works out the fire time, rejects
 * an id that is already stored, takes the next request code from a counter persisted in
 * SharedPreferences, saves the record and then calls scheduleNotification to register an
 * RTC_WAKEUP alarm for a broadcast to KonyLocalNotificationBroadcastReceiver. cancel deletes
 * records and rebuilds the same action and request code to find and cancel the alarm. The static
 * callback fields are shared state: setCallbacks stores the Lua handlers, an offline delivery that
 * arrives before them is parked in one slot, and dispatchCallback removes the stored record and
 * posts the handler as a Message.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import com.solvavo.api.util.CommonUtil;

/**
 * Bridges the Lua-side local notification API to AlarmManager alarms, keeping each notification in
 * LocalNotificationDatabase so it can be listed or cancelled later.
 */
public final class LocalNotificationManager {
  /**
   * Set when an offline notification arrives before an offline handler exists, and cleared once
   * that notification is dispatched.
   */
  private static boolean hasPendingCallback = false;
  /**
   * Holds only the latest undelivered offline notification; a second one arriving before
   * registration overwrites the first.
   */
  private static LuaTable pendingCallbackTable = null;
  /**
   * Lua handlers stored by setCallbacks; they stay null until it runs.
   */
  private static Object onlineCallback;
  private static Object offlineCallback;

  /**
   * Only the fallback default for the persisted counter; create reloads the real value from
   * SharedPreferences on every call.
   */
  private static int notificationCounter = 0;


  /**
   * Expects params[0] to be a table with string id, message and title. Error 100 means wrong
   * types, 101 a missing argument or an id already stored, and 102 a bad date or backgroundColor.
   */
  public static void create(Object[] params) {
    if (params != null && params.length > 0) {
      if (!(params[0] instanceof LuaTable))
        throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
      
      LuaTable options = (LuaTable) params[0];
      Object notificationId = options.getTable("id");
      Object date = options.getTable("dateTime");
      Object message = options.getTable("message");
      Object title  = options.getTable("title");
      Object categoryId = options.getTable("categoryId");
      Object pspConfig = options.getTable("pspConfig");
      Object dateFormat = null;


      if ((notificationId instanceof String) && (message instanceof String) && (title instanceof String)) {
        long localTime = 0;
        // The date string is parsed with the given SimpleDateFormat pattern, in the default time
        // zone unless the pattern carries one, giving epoch milliseconds for the alarm.
        if((date instanceof LuaTable)) {
          LuaTable dateTable = (LuaTable) date;
          Object dateString = dateTable.getTable("date");
          dateFormat = dateTable.getTable("format");
          if (dateString instanceof String && dateFormat instanceof String) {
            SimpleDateFormat readFormat = new SimpleDateFormat((String) dateFormat);

            Date parsedDate = null;
            try {
              parsedDate = readFormat.parse((String)dateString);
            } catch (ParseException pe) {
              throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
            }

            localTime = parsedDate.getTime();
          } else {
            throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
          }
        } else if (date != LuaNil.nil) {
          throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
        } else {
          localTime = Calendar.getInstance().getTimeInMillis();
        }


        // A missing or non-string categoryId becomes null, so no categoryId extra is added to the
        // alarm intent.
        if (categoryId == LuaNil.nil || !(categoryId instanceof String)) {
          categoryId = null;
        }

        LocalNotificationDatabase localNotificationStore = new LocalNotificationDatabase();


        // The duplicate check runs before the counter advances or anything is saved, so a rejected
        // call changes no state.
        if (localNotificationStore.getNotification((String)notificationId) != null) {
          throw new LuaError(101, "Error", "notification id already exist");
        }

        /* PSP Config */
        Object priority = null;
        // Each pspConfig entry stays null when absent or nil; only backgroundColor is type-checked
        // here, and the others are converted when the intent is built.
        Object visibility = null;
        Object vibrate = null;
        Object backgroundColor = null;
        if (pspConfig instanceof LuaTable) {
          LuaTable pspConfigTable = (LuaTable) pspConfig;
          Object tempObject = pspConfigTable.getTable("priority");
          if (tempObject != LuaNil.nil) {
            priority = tempObject;
          }

          tempObject = pspConfigTable.getTable("visibility");
          if (tempObject != LuaNil.nil) {
            visibility = tempObject;
          }

          tempObject = pspConfigTable.getTable("vibrate");
          if (tempObject != LuaNil.nil) {
            vibrate = tempObject;
          }

          tempObject = pspConfigTable.getTable("backgroundColor");
          if (tempObject != LuaNil.nil) {
            backgroundColor = tempObject;
          }

          if (backgroundColor != null && !(backgroundColor instanceof String)) {
            throw new LuaError(102, "Error", "Invalid backgroundColor input for kony.localnotifications.create()");
          }
        }

        Context ctx = KonyMain.getAppContext();

        // Persisting the counter keeps request codes advancing across process restarts; with a max
        // of 5 and a stored 5, the next value is 6, which wraps to 1.
        SharedPreferences counterPrefs = ctx.getSharedPreferences("localnotifications_counter", Context.MODE_PRIVATE);
        notificationCounter = counterPrefs.getInt("notificationCounter", notificationCounter) + 1; //use a new number for requestcode to avoid collision
        int max = getMaxNotificationCount(ctx);

        if (notificationCounter > max) {
          notificationCounter = 1; // circle back to 1
        }
        counterPrefs.edit().putInt("notificationCounter", notificationCounter).apply();

        // Intents with the same action and receiver compare equal regardless of extras, so the
        // request code is what keeps PendingIntents apart; a reused code replaces the earlier
        // alarm.
        int requestCode = notificationCounter;


        // Create new pending intent per notification with unique request code.

        localNotificationStore.saveNotification(notificationId, message, title, categoryId, localTime, dateFormat, requestCode, priority, visibility, backgroundColor, vibrate);
        // The record is saved before the alarm is set, and cancel later uses its stored request
        // code to rebuild the matching PendingIntent.
        localNotificationStore.close();
        scheduleNotification((String)notificationId, (String)message, (String)title, categoryId, localTime, requestCode, priority, visibility, backgroundColor, vibrate);

      } else {
        throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
      }
    } else {
      throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
    }
  }

  public static void scheduleNotification(String notificationId, String message, String title, Object categoryId, long localTime, int requestCode, Object priority, Object visibility, Object backgroundColor, Object vibrate) {
    Intent notificationIntent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
    notificationIntent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");
    Bundle extras = new Bundle();
    extras.putString("notificationId", notificationId);
    extras.putString("message", message);
    extras.putString("title", title);

    if (categoryId != null) {
      extras.putString("categoryId", (String) categoryId);
    }
    // The converted value is treated as a Double and truncated, so a priority of 2.7 becomes 2; a
    // null result leaves the extra out.
    Object value = CommonUtil.convertValue(priority, 1);

    if (value != null) {
      extras.putInt("priority", ((Double)value).intValue());
    }

    value = CommonUtil.convertValue(visibility, 1);
    if (value != null) {
      extras.putInt("visibility", ((Double) value).intValue());
    }

    value = CommonUtil.convertValue(backgroundColor, 2);
    if (value != null) {
      extras.putString("backgroundColor", (String) value);
    }

    if (vibrate != null && vibrate != LuaNil.nil) {
      extras.putBoolean("vibrate", (Boolean)CommonUtil.parseBooleanOrNull(vibrate));
    }
    notificationIntent.putExtras(extras);
    // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code carry these
    // new extras.
    PendingIntent contentIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.RTC_WAKEUP, localTime, contentIntent);

  }

  /*
   * Returns the stored local notifications as a Lua table, or an empty Vector when there are none.
   */
  public static Object[] listNotifications() {
    // A null or empty table is replaced by an empty Vector, so the caller always gets exactly one
    // return value.
    LocalNotificationDatabase localNotificationStore = new LocalNotificationDatabase();
    Object notifications = localNotificationStore.getAllNotifications();
    if (notifications != null && ((LuaTable)notifications).size() > 0) {
      return new Object[] { notifications };
    } else {
      return new Object[] { new Vector() };
    }
  }

  /**
   * Takes a list-style table of ids. An invalid entry throws 102 after earlier ids in the list
   * have already been cancelled, and ids with no stored record are skipped.
   */
  public static void cancel(Object[] params) {
    if (params != null && params.length > 0) {

      if (!(params[0] instanceof LuaTable))
        throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");

      LuaTable array = (LuaTable) params[0];

      if (array.list.size() == 0) {
        throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
      }
      
      for (int i = 0; i < array.list.size(); i++) {
        if (array.list.get(i) == null || !(array.list.get(i) instanceof String)) {
          throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");
        }
        String notificationId = (String) array.list.get(i);
        LocalNotificationDatabase localNotificationStore = new LocalNotificationDatabase();

        // cancel reads message, title and categoryId from indexes 0 to 2 of the stored record and
        // the request code saved by create from index 5.
        String[] notificationInfo = localNotificationStore.getNotification(notificationId);
        if (notificationInfo != null) {

          localNotificationStore.deleteNotification(notificationId);
          localNotificationStore.close();

          Intent notificationAlarmIntent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
          notificationAlarmIntent.setAction(KonyMain.getAppContext().getPackageName()+".localnotifications");
          Bundle notificationExtras = new Bundle();
          notificationExtras.putString("notificationId", notificationId);
          notificationExtras.putString("message", notificationInfo[0]);
          notificationExtras.putString("title", notificationInfo[1]);
          notificationExtras.putString("categoryId", notificationInfo[2]);

          notificationAlarmIntent.putExtras(notificationExtras);

          int requestCode = Integer.parseInt(notificationInfo[5]);
          // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
          // matches, so nothing new is registered just to cancel it.
          PendingIntent contentIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, notificationAlarmIntent, PendingIntent.FLAG_NO_CREATE);

          if(contentIntent != null){
            AlarmManager am = (AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(contentIntent);
          }

        }
      }

    } else {
      throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
    }

  }

  /**
   * Reads the wrap-around limit from a string resource. For example, "12" gives 12 and "80" is
   * capped to 50, while a missing resource or non-numeric text keeps the default 1, which makes
   * every notification share request code 1.
   */
  private static int getMaxNotificationCount(Context ctx) {
    String packageName = ctx.getPackageName();
    int resourceId = ctx.getResources().getIdentifier("notify_local_msg_notifications_count", "string", packageName);

    int maxCount = 1;
    if (resourceId != 0) {
      String maxLimit = ctx.getString(resourceId);

      try {
        maxCount = Integer.parseInt(maxLimit);
        if (maxCount > 50) {
          maxCount = 50;
        }
      } catch(Exception e) {
        // use default value
      }
    }

    return maxCount;
  }

  /*
   Parameters: table { onlinenotification = onlineHandler, offlinenotification = offlineHandler }
               Both handlers have to be functions.

   Return Value: integer

   Description: Registers the handlers to be called whenever a notification is received (offline and online).
                A notification received before the offline handler was set is delivered on registration.

   Error Codes: 0    success
                1400 invalid number of arguments
                1401 invalid type of arguments
   */


  public static int setCallbacks(Object[] params)  {

    if (params == null || params.length != 1) {
      return 1400;
    }

    if (params[0] == null || !(params[0] instanceof LuaTable)) {
      return 1401;
    }

    LuaTable callBack = (LuaTable) params[0];
    onlineCallback = callBack.getTable("onlinenotification");
    offlineCallback = callBack.getTable("offlinenotification");


    boolean isAPIValid = (onlineCallback != null && onlineCallback instanceof Function &&
      offlineCallback != null && offlineCallback instanceof Function);


    if (!isAPIValid) {
      return 1401;
    } else {
      // A notification parked by deliverOfflineCallback before registration is handed to the new
      // offline handler now.
      if (hasPendingCallback && offlineCallback != null) {
        dispatchCallback(pendingCallbackTable, offlineCallback);
        hasPendingCallback = false;
      }
      return 0;
    }

  }

  public static void fireOnlineCallback(LuaTable luaTable) {
    dispatchCallback(luaTable, onlineCallback);
  }

  /**
   * With no offline handler the table is parked until setCallbacks supplies one; otherwise it is
   * dispatched at once.
   */
  public static void deliverOfflineCallback(LuaTable luaTable) {
    if (offlineCallback != null) {
      dispatchCallback(luaTable, offlineCallback);
      hasPendingCallback = false;
    } else {
      pendingCallbackTable = luaTable;
      hasPendingCallback = true;
    }
  }

  /**
   * Deletes the delivered notification's record when the table carries a notificationId, so
   * listNotifications stops returning it. It then sends message 7 with the handler as obj, the
   * table under key0 and any actionId under key1; a null handler is only logged.
   */
  private static void dispatchCallback(LuaTable localNotiTable, Object callback) {
    Object temp;
    if ((temp = localNotiTable.getTable("notificationId")) != LuaNil.nil) {
      String notificationId = (String)localNotiTable.getTable("notificationId");
      //remove the notification
      LocalNotificationDatabase localNotificationStore = new LocalNotificationDatabase();
      localNotificationStore.deleteNotification(notificationId);
      localNotificationStore.close();
    }

    if (callback != null) {
      Message callbackMsg = Message.obtain();
      callbackMsg.what = 7;
      callbackMsg.obj = callback;

      Bundle data = new Bundle(1);
      data.putSerializable("key0", localNotiTable);
      if ((temp = localNotiTable.getTable("actionId")) != LuaNil.nil) {
        data.putSerializable("key1", (String)localNotiTable.getTable("actionId"));
      }

      callbackMsg.setData(data);
      KonyMain.getHandler().sendMessage(callbackMsg);
    } else {
      KonyApplication.getKonyLoggerInstance().log(0, "KonyLocalNotificationManager", "LocalNotification callback not set");
    }
  }
}
