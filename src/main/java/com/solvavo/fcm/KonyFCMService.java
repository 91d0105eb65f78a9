/*
 * Receives Firebase Cloud Messaging data messages and routes each one by app state. In the
 * foreground, and for background messages flagged content-available, the payload is split into
 * parallel key and value arrays and passed to GcmPushHandler. Any other background message becomes
 * a system notification, built from string resources looked up by name. Its title and text come
 * from configured payload keys, its action buttons and priority from the payload's category stored
 * in NotificationDatabase, and on Android O and above it also gets a channel. Tap and action
 * intents carry the split payload in a Bundle, and two static counters, shared by every call,
 * cycle notification ids and action request codes through separate ranges.
 */
package com.solvavo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyMain;
import com.solvavo.api.service.KonyLocalService;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.gcm.GcmPushHandler;
import com.solvavo.notification.NotificationDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.automation.ColorValidator;

public class KonyFCMService extends FirebaseMessagingService {

    private String TAG = KonyFCMService.class.getSimpleName();

    /**
     * Last notification id handed out; it cycles from 1 to the configured maximum, and being
     * static it persists across service instances while the process lives.
     */
    private static int notificationCounter = 0;
    /**
     * Last request code used for action PendingIntents; its starting value of 0 is not above the
     * maximum, so the first call jumps to the start of the action range.
     */
    private static int pendingRequestCounter = 0;


    /**
     * Compared with the visibility field of a stored action: 0 puts the action on the wearable
     * only, and any other value puts it on both wearable and phone.
     */
    public static final Integer ACTION_VISIBLEON_WATCH_ONLY = 0;
    public static final Integer ACTION_VISIBLEON_BOTH = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ArrayList list = splitPayload(remoteMessage.getData());
        // appState 1 is treated as foreground, so the message goes straight to the app handler and
        // no system notification is shown.
        if (KonyMain.appState == 1) {
            GcmPushHandler.handleForegroundMessage((String[]) list.get(0), (String[]) list.get(1), null);
        }
        else {
            Set<String> keys = remoteMessage.getData().keySet();
            // Only the exact string "1" counts, and checking the key first keeps equals from being
            // called on a missing value.
            if (keys.contains("content-available") && remoteMessage.getData().get("content-available").equals("1")) {
                // The local service is started only while the localServiceStarted flag is false,
                // and only below Android O; setting the flag stops later messages from starting it
                // again.
                if ((!KonyMain.localServiceStarted) && (KonyMain.mSDKVersion < Build.VERSION_CODES.O || KonyMain.mSDKVersion < Build.VERSION_CODES.O)) {
                    Intent mServiceIntent = new Intent(getApplicationContext(), KonyLocalService.class);
                    getApplicationContext().startService(mServiceIntent);
                    KonyMain.localServiceStarted = true;
                }
                GcmPushHandler.handleBackgroundMessage((String[]) list.get(0), (String[]) list.get(1), null);
            } else {
				// A background message without content-available becomes a notification the user
				// can tap.
				showPushMessageNotification(getApplicationContext(), remoteMessage.getData() );
            }
        }
    }

    // Splits the payload into a list of two parallel arrays: keys and values.
    private static ArrayList splitPayload(Map payload) {
        // The list always holds two entries, keys at index 0 and values at index 1, which callers
        // cast to String[]; for an empty map both entries are null.
        ArrayList result = new ArrayList(2);
        String[] keys = null;
        String[] values = null;
        Set keySet;
        if( (keySet = payload.keySet()) != null && !keySet.isEmpty() ) {
            Iterator iterator;
            if ((iterator = keySet.iterator()).hasNext()) {
                keys = new String[keySet.size()];
                values = new String[keySet.size()];
            }

            String[] keysArray = keys;
            int index = 0;

            while (keysArray != null &&
                    (iterator.hasNext())) {
                String key;
                // A null key is skipped without advancing index, leaving a trailing null slot,
                // while keys[i] and values[i] always come from the same entry.
                if ((key = (String) iterator.next())!=null) {
                    keys[index] = key;
                    values[index] = (String) payload.get(key);
                    index++;
                }
            }
        }

        result.add(keys);
        result.add(values);
        return result;
    }

	public void showPushMessageNotification(Context  context, Map map) {

        String packageName = context.getPackageName();
        String notifyEnabled;
        // Nothing is shown unless notify_push_msg reads true, ignoring case. Resources read here
        // with getString and no id check must exist, because id 0 makes getString throw
        // Resources.NotFoundException.
        if ((notifyEnabled = context.getString(context.getResources().getIdentifier("notify_push_msg", "string", packageName))) != null && notifyEnabled.equalsIgnoreCase("true")) {

            String iconName = context.getString(context.getResources().getIdentifier("notify_push_msg_icon", "string", packageName));
            int iconId = context.getResources().getIdentifier(iconName, "drawable", packageName);
            // Falls back to the drawable named icon when the configured icon name matches no
            // drawable.
            if(iconId == 0) {
                iconId = context.getResources().getIdentifier("icon", "drawable", packageName);
            }
            String titleFromPayload = context.getString(context.getResources().getIdentifier("notify_push_msg_title_from_payload", "string", packageName));
            String title = null;
            String payloadKey = null;
            if(titleFromPayload != null && titleFromPayload.equalsIgnoreCase("true")) {
                int titleKeysId;
                if((titleKeysId = context.getResources().getIdentifier("notify_push_msg_title_keys", "string", packageName)) != 0) {
                    String titleKeys;
                    if ((titleKeys = context.getString(titleKeysId)) != null && titleKeys.trim().length() > 0) {
                        // Keys are tried in listed order and the first with a non-null payload
                        // value wins, so "title,subject" with only subject present uses subject's
                        // value. Entries are not trimmed, so a space after a comma becomes part of
                        // the key.
                        String[] keysArray = titleKeys.split(",");
                        for (int count = 0; count < keysArray.length; count++) {
                            if ((title = (String) map.get(keysArray[count])) != null) {
                                break;
                            }
                        }
                    }
                }

                Set keySet;
                Iterator iterator;
                // Fallback is the value of the first key in the map's iteration order, and
                // payloadKey keeps that key so the description step can reuse it.
                if(title == null && (keySet = map.keySet()) != null && !keySet.isEmpty() && (iterator = keySet.iterator()).hasNext()) {
                    payloadKey = (String) iterator.next();
                    title = (String) map.get(payloadKey);
                }
            }

            if(title == null) {
                title = context.getString(context.getResources().getIdentifier("notify_push_msg_default_title", "string", packageName));
            }

            String descFromPayload = context.getString(context.getResources().getIdentifier("notify_push_msg_desc_from_payload", "string", packageName));
            String message = null;
            if(descFromPayload != null && descFromPayload.equalsIgnoreCase("true")) {
                int descKeysId;
                if((descKeysId = context.getResources().getIdentifier("notify_push_msg_desc_keys", "string", packageName)) != 0) {
                    String descKeys;
                    if((descKeys = context.getString(descKeysId)) != null && descKeys.trim().length() > 0) {
                        String[] descKeysArray = descKeys.split(",");

                        // The loop body is empty because the condition itself stores each lookup
                        // in message and stops at the first non-null value.
                        for(int index = 0; index < descKeysArray.length && (message = (String)map.get(descKeysArray[index])) == null; ++index) {
                            ;
                        }
                    }
                }

                if(message == null) {
                    Set descKeySet;
                    Iterator descIterator;
                    // If the title fallback already chose payloadKey, the description reads the
                    // same entry, so title and text then show the same value.
                    if(payloadKey == null && (descKeySet = map.keySet()) != null && !descKeySet.isEmpty() && (descIterator = descKeySet.iterator()).hasNext()) {
                        payloadKey = (String)descIterator.next();
                    }

                    message = (String)map.get(payloadKey);
                }
            }

            if(message == null) {
                message = context.getString(context.getResources().getIdentifier("notify_push_msg_default_desc", "string", packageName));
            }

            String sound = context.getString(context.getResources().getIdentifier("notify_push_msg_sound", "string", packageName));
            String vibrate = context.getString(context.getResources().getIdentifier("notify_push_msg_vibrate", "string", packageName));
            String lights = context.getString(context.getResources().getIdentifier("notify_push_msg_lights", "string", packageName));
            String clear = context.getString(context.getResources().getIdentifier("notify_push_msg_clear", "string", packageName));
            String priorityValue = context.getString(context.getResources().getIdentifier("notify_push_msg_priority", "string", packageName));
            String visibilityValue = context.getString(context.getResources().getIdentifier("notify_push_msg_visibility", "string", packageName));
            String backgroundColor = context.getString(context.getResources().getIdentifier("notify_push_msg_background_color", "string", packageName));
            int maxCount = getMaxNotificationCount(context);
            // The counter is incremented before the check, then wrapped. With a maximum of 3, ids
            // run 1, 2, 3, 1, so the fourth notification replaces the first, and a maximum of 0 or
            // less gives id 1 every time.
            if(++notificationCounter > maxCount) {
                notificationCounter = 1;
            }



            int notifyId = notificationCounter;
            // The tap intent's request code equals the notification id, so each id slot keeps a
            // single PendingIntent whose extras are refreshed when the slot is reused.
            PendingIntent intent = createNotificationPendingIntent(context, map, notifyId);

            // vibration is passed on to the channel on Android O and above.
            boolean vibration = false;
            int priority = 0;
            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context).setSmallIcon(iconId).setContentTitle(title).setAutoCancel(true).setContentText(message).setWhen(System.currentTimeMillis()).setContentIntent(intent);

            // Each enabled resource flag ORs in its bit, and setDefaults is called only when at
            // least one bit is set, leaving the builder's defaults untouched otherwise.
            int defaults = 0;
            if(clear != null && clear.equalsIgnoreCase("true")) {
                defaults |= Notification.FLAG_AUTO_CANCEL;
            }

            if(sound != null && sound.equalsIgnoreCase("true")) {
                defaults |= Notification.DEFAULT_SOUND;
            }

            if(vibrate != null && vibrate.equalsIgnoreCase("true")) {
                defaults |= Notification.DEFAULT_VIBRATE;
                vibration = true;
            }

            if(lights != null && lights.equalsIgnoreCase("true")) {
                defaults |= Notification.DEFAULT_LIGHTS;

            }

            if(defaults > 0) {
                builder.setDefaults(defaults);
            }

            ArrayList wearableActions = new ArrayList();
            ArrayList phoneActions = new ArrayList();
            String category = (String)map.get("category");
            NotificationDatabase parser = new NotificationDatabase();
            int parsedPriority;
            // The resource priority is applied first, and a category property named priority can
            // override it below. An unparsable value is only logged when DEBUG is on, and priority
            // then stays 0.
            if(priorityValue != null &&  !priorityValue.equalsIgnoreCase("")) {
                try {
                    priority = parsedPriority = Integer.parseInt(priorityValue);
                    builder.setPriority(priority);
                } catch(NumberFormatException e) {
                    if (KonyMain.DEBUG) {
                        Log.d(TAG, "NumberFormatException in priority");
                    }
                }
            }

            Integer parsedInt;
            if(visibilityValue != null &&  !visibilityValue.equalsIgnoreCase("")) {
                try {
                    parsedInt = Integer.parseInt(visibilityValue);
                    builder.setVisibility(parsedInt.intValue());
                } catch(NumberFormatException e) {
                    if (KonyMain.DEBUG) {
                        Log.d(TAG, "NumberFormatException in visibility");
                    }
                }
            }


            // The payload's category key selects the stored actions and properties; without it, no
            // actions or overrides are applied.
            if(category != null && category.length() > 0) {
                String[] actionIds;
                if((actionIds = parser.getCategoryActionIds(category)) != null) {

                    int actionCount = actionIds.length;


                    for(int i = 0; i < actionCount; ++i) {
                        String actionId;
                        if((actionId = actionIds[i]).length() > 0) {
                            // Action details: title, icon file name, visibility
                            String[] actionDetails;
                            if((actionDetails = parser.getAction(actionId)) != null) {
                                parsedInt = Integer.valueOf(actionDetails[2]);
                                PendingIntent actionIntent = createNotificationPendingIntentForAction(context, map, actionId, notifyId);
                                int actionIconId = 0;

                                try {
                                    // The icon resource name is the file name before its first
                                    // dot, so reply.png gives reply. A name without a dot throws
                                    // inside the try, leaving icon id 0.
                                    actionIconId = context.getResources().getIdentifier(actionDetails[1].substring(0, actionDetails[1].indexOf(".")), "drawable", context.getPackageName());
                                } catch(Exception e) {
                                    ;
                                }

                                NotificationCompat.Action action = (new android.support.v4.app.NotificationCompat.Action.Builder(actionIconId, actionDetails[0], actionIntent)).build();
                                // Visibility 0 adds the action to the wearable list only, and any
                                // other value adds it to both lists.
                                if(parsedInt.intValue() == KonyFCMService.ACTION_VISIBLEON_WATCH_ONLY.intValue()) {
                                    wearableActions.add(action);
                                } else {
                                    wearableActions.add(action);
                                    phoneActions.add(action);
                                }
                            }
                        }
                    }

                    // Wearable actions are attached through WearableExtender, while phone actions
                    // are added directly to the builder.
                    builder.extend(new NotificationCompat.WearableExtender().addActions(wearableActions));
                    Iterator actionIterator = phoneActions.iterator();

                    while(actionIterator.hasNext()) {
                        NotificationCompat.Action phoneAction = (NotificationCompat.Action)actionIterator.next();
                        builder.addAction(phoneAction);
                    }
                }

                HashMap entries = parser.getProperties(category);
                parser.close();
                if(entries != null && entries.size() > 0) {
                    Set keys = entries.keySet();

                    Object key;
                    Object value;
                    for(Iterator keysIterator = keys.iterator(); keysIterator.hasNext(); ) {
                        key = keysIterator.next();
                        value = entries.get(key);
                        if (((String)key).equalsIgnoreCase("priority")) {
                            // The value is parsed as a double and truncated, so "1.0" and "1.9"
                            // both give 1. This overrides the resource priority and also feeds the
                            // channel importance.
                            priority = parsedPriority = (int)Double.parseDouble((String)value);
                            builder.setPriority(priority);
                        }
                    }
                }
            }

            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.O){
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // One channel per package is created on every notification. On Android O and above
                // the channel importance from GcmPushHandler.importanceForPriority governs
                // delivery, and re-creating an existing channel does not change an importance that
                // is already set.
                String channelId = "push_"+getPackageName();
                String name = context.getString(context.getResources().getIdentifier("notify_push_msg_channel_title", "string", context.getPackageName()));
                String description = context.getString(context.getResources().getIdentifier("notify_push_msg_channel_desc", "string", context.getPackageName()));
                NotificationChannel notificationChannel = new NotificationChannel(channelId, name,
                        GcmPushHandler.importanceForPriority(priority));
                notificationChannel.setDescription(description);

                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(vibration);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelId);
            }

            // The color is set only when ColorValidator accepts the string; errors while resolving
            // it are ignored and the notification is still posted.
            if(backgroundColor != null && ColorValidator.isValidColor(backgroundColor)) {
                try {
                    builder.setColor(ThemeReference.resolveColor(backgroundColor));
                } catch(Exception e) {
                }
            }


            Notification notification = builder.build();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            // Posting under an id that is already shown replaces that notification.
            notificationManagerCompat.notify(notifyId, notification);

        }

    }



    // Reads the configured notification count, capped at 50; defaults to 1.
    private static int getMaxNotificationCount(Context context) {
        // The count stays 1 when the resource is missing or not a number, and only the upper bound
        // is clamped.
        int count = 1;
        String packageName = context.getPackageName();
        int identifier;
        if((identifier = context.getResources().getIdentifier("notify_push_msg_notifications_count", "string", packageName)) != 0) {
            String value = context.getString(identifier);

            try {
                count = Integer.parseInt(value);
                if(count > 50) {
                    count = 50;
                }
            } catch(Exception e) {
                ;
            }
        }

        return count;
    }

    /**
     * Uses the same payload bundle and action string as the tap intent, plus actionId. The
     * requestCode extra carries the notification id, while the PendingIntent's own request code
     * comes from a separate cycling range.
     */
    protected final PendingIntent createNotificationPendingIntentForAction(Context context, Map params, String actionId, int pushRequestCode) {
        ArrayList split;
        String[] keys = (String[])(split = splitPayload(params)).get(0);
        String[] values = (String[])split.get(1);
        Bundle bundle;
        (bundle = new Bundle()).putStringArray("push-msg-keys", keys);
        bundle.putStringArray("push-msg-values", values);
        Intent intent;
        (intent = new Intent()).putExtra("push-notification-msg", bundle);
        intent.setAction(context.getPackageName() + ".GCM_MSG_VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("actionId", actionId);
        // Action request codes cycle in the range above the notification ids.
        int firstRequestCode = getMaxNotificationCount(context) + 1;
        int lastRequestCode = getMaxNotificationCount(context) * 3 + 1;
        // With a maximum of 5 the range is 6 to 16. The counter starts at 0, so the first call
        // sets 6 and later calls step to 7, 8 and so on, until after 16 the next step gives 17 and
        // wraps back to 6. Keeping these codes above the maximum keeps them apart from
        // notification ids 1 to 5.
        if(pendingRequestCounter > getMaxNotificationCount(context)) {
            ++pendingRequestCounter;
        } else {
            pendingRequestCounter = firstRequestCode;
        }

        if(pendingRequestCounter > lastRequestCode) {
            pendingRequestCounter = firstRequestCode;
        }

        int requestCode = pendingRequestCounter;
        intent.putExtra("requestCode", pushRequestCode);
        // With FLAG_UPDATE_CURRENT, an equal intent with the same request
        // code gets its extras replaced rather than a second PendingIntent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Puts the split payload into push-msg-keys and push-msg-values arrays inside a
     * push-notification-msg bundle and wraps it in an activity intent whose action is the package
     * name plus .GCM_MSG_VIEW.
     */
    protected final PendingIntent createNotificationPendingIntent(Context context, Map params, int pushRequestCode) {
        ArrayList split;
        String[] keys = (String[])(split = splitPayload(params)).get(0);
        String[] values = (String[])split.get(1);
        Bundle bundle;
        (bundle = new Bundle()).putStringArray("push-msg-keys", keys);
        bundle.putStringArray("push-msg-values", values);
        Intent intent;
        (intent = new Intent()).putExtra("push-notification-msg", bundle);
        intent.setAction(context.getPackageName() + ".GCM_MSG_VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("requestCode", pushRequestCode);
        return PendingIntent.getActivity(context, pushRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
