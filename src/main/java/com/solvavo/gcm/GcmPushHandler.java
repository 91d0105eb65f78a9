package com.solvavo.gcm;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Push notification helpers shared by the push service and the local notification receiver.
 */
public final class GcmPushHandler {

    private GcmPushHandler() {
    }

    /**
     * The channel importance for a notification priority (NotificationCompat.PRIORITY_MIN..MAX);
     * an unknown priority gets the default importance.
     */
    public static int importanceForPriority(int priority) {
        // A channel's importance, not the notification's priority, sets how it is shown, so the
        // priority is mapped here.
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            // PRIORITY_DEFAULT and any value outside MIN..MAX land here.
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * A push message that arrived while the app is in the foreground: its payload (keys[i] ->
     * values[i]) goes to the handler as a table.
     */
    public static void handleForegroundMessage(String[] keys, String[] values, Function handler) {
        deliver("onlinenotification", keys, values, handler);
    }

    /** The same for a silent message that arrived while the app is in the background. */
    public static void handleBackgroundMessage(String[] keys, String[] values, Function handler) {
        deliver("offlinenotification", keys, values, handler);
    }

    /**
     * Builds the payload table (null keys are skipped, a missing value becomes "") and calls the
     * handler with it on the script thread. Without a handler it goes to the callback the script
     * registered under that name (voltmx.localnotifications.setCallbacks): a foreground message to
     * onlinenotification, a background one to offlinenotification (kept until the script sets one).
     */
    private static void deliver(String kind, String[] keys, String[] values, Function handler) {
        LuaTable payload = new LuaTable();
        // A null key array gives an empty payload; keys past the end of values get "".
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] != null) {
                payload.setTable(keys[i], values != null && i < values.length && values[i] != null ? values[i] : "");
            }
        }
        // A given handler takes precedence; the registered callbacks see the payload only when it
        // is null.
        if (handler != null) {
            handler.executeAsync(new Object[]{payload});
        } else if (kind.equals("onlinenotification")) {
            LocalNotificationManager.fireOnlineCallback(payload);
        } else {
            LocalNotificationManager.deliverOfflineCallback(payload);
        }
    }
}
