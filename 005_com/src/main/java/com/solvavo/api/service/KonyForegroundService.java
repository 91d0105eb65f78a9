/*
 * Runs an Android service that shows, refreshes or removes one ongoing notification, based on an
 * integer action type carried in each start intent. The notification contents arrive as a LuaTable
 * prepared by KonyForegroundServiceConnectionManager. buildNotification turns its title, body and
 * action list into a notification whose taps lead back to the main activity or to
 * KonyForegroundServiceBroadcastReceiver. The autoHideInForeground field keeps the hide preference
 * between start commands, because a hide request (type 2) brings no table of its own. Both
 * startForeground and notify use the same notification id, so each later notify replaces the
 * notification already shown.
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
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;

public class KonyForegroundService extends Service {
    /**
     * Extra put on the activity intents: 6 when the notification body is tapped, 5 when the
     * launch-activity button is tapped.
     */
    public static String SERVICE_EXTRA_KEY = "foregroundService";
    /**
     * Shared with the connection manager, which renames an action of type 11001 to this text; the
     * text then serves as both the button label and the callback key.
     */
    public static String ACTION_LAUNCH_ACTIVITY = "Launch Activity";
    public static String ACTION_NOTIFICATION_CLICK = "Notification OnClick";
    private NotificationManager notificationManager;
    /**
     * Starts true and is overwritten by the auto-hide value of each type 1 or type 3 payload. A
     * type 2 request drops the notification only while this is true.
     */
    private boolean autoHideInForeground = true;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        this.notificationManager = (NotificationManager) getSystemService("notification");
        // Notification channels exist only from API 26 on. The channel id created here must match
        // the one the builder uses below.
        if (Build.VERSION.SDK_INT >= 26) {
            String name = getString(17039374);
            NotificationChannel channel1 = new NotificationChannel("channel_01", name, 3);
            this.notificationManager.createNotificationChannel(channel1);
        }
    }

    private Notification buildNotification(LuaTable notificationObject) {
        Context currentContext = KonyMain.getAppContext();
        String packageName = currentContext.getPackageName();
        // Looks up the small icon by the drawable name the app supplies; getIdentifier returns 0
        // when no drawable has that name.
        int smallIconId = currentContext.getResources().getIdentifier(KonyMain.getNotificationIconName(), "drawable", packageName);
        // Title and body are read with toString, so the table must hold both keys, which
        // buildNotificationConfig always writes.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_01").setVisibility(1).setSmallIcon(smallIconId).setContentTitle(notificationObject.getTable(KonyForegroundServiceConnectionManager.KEY_TITLE).toString()).setContentText(notificationObject.getTable(KonyForegroundServiceConnectionManager.KEY_BODY).toString());
        Intent resumeIntent = new Intent();
        resumeIntent.setClassName(packageName, KonyMain.getMainActivityClassName());
        resumeIntent.putExtra(SERVICE_EXTRA_KEY, 6);
        resumeIntent.setPackage(packageName);
        int flag2 = 0;
        if (Build.VERSION.SDK_INT >= 31) {
            flag2 = 67108864;
        }
        // Request code 0 for the body tap and 1 for the launch button keep the two activity
        // PendingIntents apart. PendingIntent matching ignores extras, so sharing a code would
        // reuse one intent carrying the wrong 5 or 6 value.
        PendingIntent resumeActivityIntent = PendingIntent.getActivity(this, 0, resumeIntent, flag2);
        notificationBuilder.setContentIntent(resumeActivityIntent);
        Object actionsObject = notificationObject.getTable(KonyForegroundServiceConnectionManager.KEY_ACTIONS);
        // Only a LuaTable of action texts produces buttons; a missing or differently typed value
        // leaves the notification with no actions.
        if (actionsObject != LuaNil.nil && (actionsObject instanceof LuaTable)) {
            LuaTable actions = (LuaTable) actionsObject;
            int requestCode = 0;
            Iterator it = actions.list.iterator();
            while (it.hasNext()) {
                Object actionObject = it.next();
                String actionTitle = actionObject.toString();
                // The body-tap key gets no button, because body taps are already handled by the
                // content intent above.
                if (!actionTitle.equals(ACTION_NOTIFICATION_CLICK)) {
                    if (ACTION_LAUNCH_ACTIVITY.equals(actionTitle)) {
                        Intent notificationClickIntent = new Intent();
                        notificationClickIntent.setClassName(packageName, KonyMain.getMainActivityClassName());
                        notificationClickIntent.putExtra(SERVICE_EXTRA_KEY, 5);
                        notificationClickIntent.setPackage(packageName);
                        int flag3 = 0;
                        if (Build.VERSION.SDK_INT >= 31) {
                            flag3 = 67108864;
                        }
                        PendingIntent pendingIntentl = PendingIntent.getActivity(this, 1, notificationClickIntent, flag3);
                        notificationBuilder.addAction(0, actionTitle, pendingIntentl);
                    } else {
                        // Every other action becomes a broadcast tagged with type 4 and its own
                        // title, which the receiver uses as the key to find the callback.
                        Intent intent = new Intent(this, KonyForegroundServiceConnectionManager.KonyForegroundServiceBroadcastReceiver.class);
                        intent.putExtra("ForegroundServiceNotificationActionTitle", actionTitle);
                        intent.putExtra("ForegroundServiceActionType", 4);
                        intent.setPackage(packageName);
                        int flag4 = 134217728;
                        if (Build.VERSION.SDK_INT >= 31) {
                            flag4 = 201326592;
                        }
                        // requestCode grows only for broadcast actions, so each one gets its own
                        // PendingIntent. For actions Pause, Launch Activity, Stop, the broadcast
                        // codes are 0 and 1, and the launch button uses activity code 1.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, flag4);
                        notificationBuilder.addAction(0, actionTitle, pendingIntent);
                        requestCode++;
                    }
                }
            }
        }
        return notificationBuilder.build();
    }

    /**
     * Reports whether this service class is listed as running in the foreground, which decides
     * between startForeground and a plain notify.
     */
    private boolean isServiceRunning(KonyForegroundService context) {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName()) && service.foreground) {
                return true;
            }
        }
        return false;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action type, so nothing is shown or removed.
        if (intent == null) {
            return 2;
        }
        int actionType = intent.getIntExtra("ForegroundServiceActionType", 0);
        switch (actionType) {
            // Type 1 (show) refreshes the stored hide preference, then shows the notification
            // unless the activity is visible and auto-hide is on. Example: with auto-hide true and
            // the activity visible, nothing is shown; with auto-hide false, the notification is
            // shown either way.
            case 1:
                LuaTable notificationObject = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                Object autoHideObj = CommonUtil.convertValue(notificationObject.getTable(KonyForegroundServiceConnectionManager.KEY_AUTO_HIDE), 0);
                if (autoHideObj != null) {
                    this.autoHideInForeground = ((Boolean) autoHideObj).booleanValue();
                }
                boolean isActivityInForeground = intent.getBooleanExtra("isActivityInForeground", false);
                if (!isActivityInForeground || !this.autoHideInForeground) {
                    // The first show promotes the service with startForeground. Once the service
                    // is already in the foreground, notify with the same id just replaces the
                    // content.
                    if (!isServiceRunning(this)) {
                        startForeground(12345678, buildNotification(notificationObject));
                    } else {
                        this.notificationManager.notify(12345678, buildNotification(notificationObject));
                    }
                }
                return 2;
            // Type 2 (hide) leaves foreground state and removes the notification only while
            // auto-hide is on; with auto-hide off the notification stays.
            case 2:
                if (this.autoHideInForeground) {
                    stopForeground(true);
                }
                return 2;
            // Type 3 (update) applies the same visibility rule as type 1, but only refreshes a
            // notification that is already in the foreground. It never starts foreground mode
            // itself.
            case 3:
                LuaTable notificationObject2 = (LuaTable) intent.getSerializableExtra("fgNotificationObject");
                Object autoHideObj2 = CommonUtil.convertValue(notificationObject2.getTable(KonyForegroundServiceConnectionManager.KEY_AUTO_HIDE), 0);
                if (autoHideObj2 != null) {
                    this.autoHideInForeground = ((Boolean) autoHideObj2).booleanValue();
                }
                boolean isActivityInForeground2 = intent.getBooleanExtra("isActivityInForeground", false);
                if ((!isActivityInForeground2 || !this.autoHideInForeground) && isServiceRunning(this)) {
                    this.notificationManager.notify(12345678, buildNotification(notificationObject2));
                }
                return 2;
            default:
                return 2;
        }
    }
}
