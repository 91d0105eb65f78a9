/*
 * Exposes start, stop and update calls for a foreground service to the Lua layer and checks their
 * arguments. It turns the caller's notification table into a plain config table and a map from
 * action text to Lua callback. Each call ends by sending KonyForegroundService an intent: type 1
 * to show, type 3 to update, or stopService with no type to stop. Once started, the single
 * instance listens to activity lifecycle events, so the notification is hidden when the activity
 * starts (if auto-hide is on) and shown again when it stops. Taps come back through the nested
 * receiver or dispatchNotificationEvent, and invokeActionCallback hands the matching callback to
 * the main handler.
 */
package com.solvavo.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import app.animation.FeatureFlags;
import app.animation.RuntimePermissions;

public final class KonyForegroundServiceConnectionManager extends KonyActivityLifeCycleListener {
    /**
     * Keys shared with KonyForegroundService, which reads the same names from the config table.
     */
    static String KEY_TITLE = "title";
    static String KEY_BODY = "body";
    static String KEY_AUTO_HIDE = "autoHideNotificationInForeground";
    static String KEY_ACTIONS = "actions";
    private String onNotificationClickKey = "onNotificationClick";
    private String actionTypeKey = "actionType";
    private String actionTextKey = "actionText";
    private String actionCallbackKey = "actionCallback";
    /**
     * Maps displayed action text to the caller's callback. It is rebuilt by every
     * buildNotificationConfig call, so an update drops the callbacks of the previous config. It
     * stays null until the first start or update, which invokeActionCallback treats as nothing
     * registered.
     */
    private LinkedHashMap<String, Object> actionCallbacks = null;
    /**
     * Copy of the config sent to the service as a serializable extra with each type 1 or type 3
     * intent.
     */
    private LuaTable notificationConfig = null;

    /**
     * The holder class creates the instance lazily on the first getInstance call and relies on
     * class initialization to create it only once.
     */
    private static final class SingletonHolder {
        private static final KonyForegroundServiceConnectionManager INSTANCE = new KonyForegroundServiceConnectionManager();

        private SingletonHolder() {
        }
    }

    private KonyForegroundServiceConnectionManager() {
    }

    public static KonyForegroundServiceConnectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override // com.solvavo.ffi.KonyActivityLifeCycleListener
    public final void onStart() {
        sendServiceIntent(true, 2);
    }

    @Override // com.solvavo.ffi.KonyActivityLifeCycleListener
    public final void onStop() {
        sendServiceIntent(true, 1);
    }

    /**
     * Expects args[0] to convert to the number 1001 and args[1] to be a LuaTable. A null or
     * shorter array, another type code, or a non-table config each throw a LuaError. The steps run
     * in order: build the config, start the service with type 1, then register for lifecycle
     * events so later activity starts and stops toggle the notification.
     */
    public final synchronized void startForegroundService(Object[] args) {
        if (args != null) {
            if (args.length >= 2) {
                Object foregroundServiceTypeObj = CommonUtil.convertValue(args[0], 1);
                if (foregroundServiceTypeObj != null && ((Double) foregroundServiceTypeObj).intValue() == 1001) {
                    if (!(args[1] instanceof LuaTable)) {
                        throw new LuaError(100, "Error", "Invalid type of notification config passed to voltmx.application.startForegroundService()");
                    }
                    // The notification permission is requested only when both the app's target SDK
                    // and the device are at API 33 or higher.
                    if (KonyMain.targetSdkVersion >= 33 && KonyMain.mSDKVersion >= 33) {
                        RuntimePermissions.requestNotificationPermission();
                    }
                    buildNotificationConfig((LuaTable) args[1]);
                    sendServiceIntent(true, 1);
                    KonyMain.addActivityLifeCycleListener(this);
                    return;
                }
                throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to voltmx.application.startForegroundService()");
            }
        }
        throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.startForegroundService()");
    }

    /**
     * Needs only args[0] equal to 1001. It stops the service with an intent that carries no action
     * extra, then unregisters the listener so a later activity stop does not start the service
     * again.
     */
    public final synchronized void stopForegroundService(Object[] args) {
        if (args != null) {
            if (args.length > 0) {
                Object foregroundServiceTypeObj = CommonUtil.convertValue(args[0], 1);
                if (foregroundServiceTypeObj != null && ((Double) foregroundServiceTypeObj).intValue() == 1001) {
                    sendServiceIntent(false, null);
                    KonyMain.removeActivityLifeCycleListener(this);
                    return;
                }
                throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to voltmx.application.stopForegroundService()");
            }
        }
        throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.stopForegroundService()");
    }

    /**
     * Makes the same checks as the start call but sends type 3, so the service only refreshes a
     * notification that is already in the foreground. The lifecycle listener is not registered
     * here.
     */
    public final synchronized void updateForegroundNotification(Object[] args) {
        if (args != null) {
            if (args.length >= 2) {
                Object foregroundServiceTypeObj = CommonUtil.convertValue(args[0], 1);
                if (foregroundServiceTypeObj != null && ((Double) foregroundServiceTypeObj).intValue() == 1001) {
                    if (!(args[1] instanceof LuaTable)) {
                        throw new LuaError(100, "Error", "Invalid type of foregroundService notificationCofig passed to voltmx.application.updateForegroundNotification()");
                    }
                    buildNotificationConfig((LuaTable) args[1]);
                    sendServiceIntent(true, 3);
                    return;
                }
                throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to voltmx.application.updateForegroundNotification()");
            }
        }
        throw new LuaError(100, "Error", "Insufficient number of parameters passed to voltmx.application.updateForegroundNotification()");
    }

    /**
     * started selects startService or stopService, and a null action adds no extras. Only types 1
     * and 3 carry the config table and a snapshot, taken at send time, of whether the activity is
     * in the foreground.
     */
    private void sendServiceIntent(boolean started, Integer action) {
        Intent serviceIntent = new Intent(KonyMain.getAppContext(), KonyForegroundService.class);
        if (action != null) {
            serviceIntent.putExtra("ForegroundServiceActionType", action.intValue());
            if (action.intValue() == 1 || action.intValue() == 3) {
                serviceIntent.putExtra("fgNotificationObject", this.notificationConfig);
                serviceIntent.putExtra("isActivityInForeground", KonyMain.isActivityInForeground);
            }
        }
        if (started) {
            KonyMain.getAppContext().startService(serviceIntent);
        } else {
            KonyMain.getAppContext().stopService(serviceIntent);
        }
    }

    /**
     * Type 5 is the value the service puts on the launch-activity button intent; any other value
     * is treated as a tap on the notification body.
     */
    public static void dispatchNotificationEvent(int type) {
        if (type == 5) {
            invokeActionCallback(KonyForegroundService.ACTION_LAUNCH_ACTIVITY);
        } else {
            invokeActionCallback(KonyForegroundService.ACTION_NOTIFICATION_CLICK);
        }
    }

    /**
     * Looks up the callback by action text and posts it to the main handler as a message with what
     * set to 1. Nothing happens when no config has been built, the text has no entry, or the
     * handler is null.
     */
    public static void invokeActionCallback(String actionKey) {
        if (SingletonHolder.INSTANCE.actionCallbacks != null) {
            Object callback = SingletonHolder.INSTANCE.actionCallbacks.get(actionKey);
            if (callback == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            KonyMain.getActContext();
            Handler handler = KonyMain.getMainHandler();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * A null table leaves the previous config and callbacks untouched. The title is mandatory and
     * is checked before anything is replaced, so a missing title throws and keeps the old config.
     * Title, body and each action text go through the localization lookup, which falls back to the
     * raw string when it returns null.
     */
    private void buildNotificationConfig(LuaTable pNotificationConfig) {
        if (pNotificationConfig == null) {
            return;
        }
        Object notificationTitle = CommonUtil.convertValue(pNotificationConfig.getTable(KEY_TITLE), 2);
        if (notificationTitle == null) {
            throw new LuaError(100, "Error", "Mandatory property notification title is missing or Invalid for to start Foreground Service");
        }
        this.notificationConfig = new LuaTable();
        String i18nValue = (String) FeatureFlags.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationTitle});
        String titleText;
        if (i18nValue != null) {
            titleText = i18nValue;
        } else {
            titleText = (String) notificationTitle;
        }
        this.notificationConfig.setTable(KEY_TITLE, titleText);
        // The body is optional and defaults to an empty string, so the service always finds a
        // value to read.
        String notificationText = "";
        Object notificationBodyObj = CommonUtil.convertValue(pNotificationConfig.getTable(KEY_BODY), 2);
        if (notificationBodyObj != null) {
            String i18nText = (String) FeatureFlags.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationBodyObj});
            if (i18nText != null) {
                notificationText = i18nText;
            } else {
                notificationText = (String) notificationBodyObj;
            }
        }
        this.notificationConfig.setTable(KEY_BODY, notificationText);
        Object autoHideObj = CommonUtil.convertValue(pNotificationConfig.getTable(KEY_AUTO_HIDE), 0);
        // Auto-hide defaults to true when absent and is always written, so the service always
        // finds the key.
        boolean autoHide = true;
        if (autoHideObj != null) {
            autoHide = ((Boolean) autoHideObj).booleanValue();
        }
        this.notificationConfig.setTable(KEY_AUTO_HIDE, Boolean.valueOf(autoHide));
        this.actionCallbacks = new LinkedHashMap<>();
        Object onClickFunctionObj = pNotificationConfig.getTable(this.onNotificationClickKey);
        // The body-tap callback is stored under ACTION_NOTIFICATION_CLICK, the key
        // dispatchNotificationEvent uses for every type other than 5.
        if (onClickFunctionObj != null && onClickFunctionObj != LuaNil.nil) {
            this.actionCallbacks.put(KonyForegroundService.ACTION_NOTIFICATION_CLICK, onClickFunctionObj);
            this.notificationConfig.setTable(this.onNotificationClickKey, KonyForegroundService.ACTION_NOTIFICATION_CLICK);
        }
        Object actionList = pNotificationConfig.getTable(KEY_ACTIONS);
        // A non-table actions value is logged and ends the build, leaving the config without
        // actions; a nil value just means no buttons.
        if (actionList != LuaNil.nil) {
            if (!(actionList instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "KonyForegroundService", "Invalid notification actions provided for Foreground Service");
                return;
            }
            LuaTable actions = (LuaTable) actionList;
            if (actions != null) {
                Vector items = actions.list;
                LuaTable actionTxt = new LuaTable();
                this.notificationConfig.setTable(KEY_ACTIONS, actionTxt);
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    // Each list entry is cast to LuaTable. An entry without usable action text is
                    // logged and skipped, so the rest of the config still builds.
                    LuaTable actionObj = (LuaTable) it.next();
                    String actionText;
                    Object notificationActionText = CommonUtil.convertValue(actionObj.getTable(this.actionTextKey), 2);
                    if (notificationActionText == null) {
                        KonyApplication.getKonyLoggerInstance().log(1, "KonyForegroundService", "Mandatory property notification action text is missing or Invalid for to start Foreground Service");
                        continue;
                    }
                    String notificationActionTextStr = (String) FeatureFlags.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationActionText});
                    if (notificationActionTextStr != null) {
                        actionText = notificationActionTextStr;
                    } else {
                        actionText = (String) notificationActionText;
                    }
                    // The action type defaults to 11002 when absent.
                    int actionType = 11002;
                    Object actionTypeObj = CommonUtil.convertValue(actionObj.getTable(this.actionTypeKey), 1);
                    if (actionTypeObj != null) {
                        actionType = ((Double) actionTypeObj).intValue();
                    }
                    Object actionCallback = actionObj.getTable(this.actionCallbackKey);
                    // Type 11001 replaces the label with ACTION_LAUNCH_ACTIVITY, which makes the
                    // service build an activity intent for that button. Example: {actionText =
                    // "Open", actionType = 11001, actionCallback = f} adds the button label Launch
                    // Activity and maps that text to f.
                    if (actionType == 11001) {
                        actionText = KonyForegroundService.ACTION_LAUNCH_ACTIVITY;
                    }
                    actionTxt.add(actionText);
                    // Two actions with the same final text share one key, so the later callback
                    // replaces the earlier one.
                    this.actionCallbacks.put(actionText, actionCallback);
                }
            }
        }
    }

    public static class KonyForegroundServiceBroadcastReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            int actionType;
            // Only type 4 broadcasts are handled, the kind the service attaches to ordinary action
            // buttons. The title extra is the key into the callback map.
            if (intent != null && (actionType = intent.getIntExtra("ForegroundServiceActionType", 0)) == 4) {
                String actionText = intent.getStringExtra("ForegroundServiceNotificationActionTitle");
                KonyForegroundServiceConnectionManager.invokeActionCallback(actionText);
            }
        }
    }
}
