/*
 * Checks script calls that start, stop or update a foreground-service notification, converts the
 * script's config into a LuaTable the service can read, and keeps the script callbacks for later
 * dispatch. Each public entry point checks the parameter count and that params[0] converts to
 * 1001; start and update then run parseConfig, which replaces notificationConfig and
 * pendingCallbacks before sendServiceCommand sends an intent with the matching action type. While
 * started, the singleton listens to activity lifecycle events: onStop sends command 1 to show the
 * notification and onStart sends command 2 to hide it. Notification taps reach dispatchCallback,
 * which posts the stored callback to the main handler.
 */
package com.solvavo.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import ny0k.I18nManager;
import com.solvavo.api.util.CommonUtil;

public final class KonyForegroundServiceConnectionManager extends KonyActivityLifeCycleListener {

    /**
     * These keys are package-private so that KonyForegroundService reads the same keys from the
     * table built here.
     */
    static String titleKey = "title";

    static String bodyKey = "body";

    static String autoHideKey = "autoHideNotificationInForeground";

    static String actionsKey = "actions";

    private String actionTypeKey = "actionType";

    private String actionTextKey = "actionText";

    private String actionCallbackKey = "actionCallback";

    private String onClickKey = "onNotificationClick";

    /**
     * Rebuilt by each parseConfig and sent as a Serializable extra with commands 1 and 3; the last
     * one parsed is what onStop sends again.
     */
    private LuaTable notificationConfig;

    /**
     * Maps an action key (a button title, LAUNCH_ACTIVITY_ACTION or NOTIFICATION_CLICK_ACTION) to
     * its script callback in insertion order. A repeated key keeps its first position but only its
     * last callback.
     */
    private LinkedHashMap<String, Object> pendingCallbacks;

    /**
     * The constructor is private, so InstanceHolder.INSTANCE is the only instance.
     */
    private KonyForegroundServiceConnectionManager() {
    }

    public static KonyForegroundServiceConnectionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Example: params {1001, {title = "Sync"}} passes every check, while a first argument of 1002
     * or a non-table second argument throws LuaError code 100.
     */
    public final synchronized void startForegroundService(Object[] params) {
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.startForegroundService()");
        }
        Object foregroundServiceobj = CommonUtil.convertValue(params[0], 1);
        // The converted value is cast to Double and compared by its integer part, so any value
        // that truncates to 1001 passes.
        if (foregroundServiceobj == null || ((Double) foregroundServiceobj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.startForegroundService()");
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of notification config passed to kony.application.startForegroundService()");
        }
        parseConfig((LuaTable) params[1]);
        // The config is parsed before the intent is built, so the intent carries the new table.
        // Registering the listener afterwards lets later lifecycle events send commands 1 and 2.
        sendServiceCommand(true, 1);
        KonyMain.addActivityLifeCycleListener(this);
    }

    public final synchronized void stopForegroundService(Object[] params) {
        if (params == null || params.length <= 0) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.stopForegroundService()");
        }
        Object foregroundServiceobj = CommonUtil.convertValue(params[0], 1);
        if (foregroundServiceobj == null || ((Double) foregroundServiceobj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.stopForegroundService()");
        }
        // With a null type the intent carries no extras, and stopService ends the service.
        sendServiceCommand(false, null);
        // Removing the listener matters because otherwise a later onStop would start the service
        // again with command 1.
        KonyMain.removeActivityLifeCycleListener(this);
    }

    public final synchronized void updateForegroundNotification(Object[] params) {
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.updateForegroundNotification()");
        }
        Object foregroundServiceobj = CommonUtil.convertValue(params[0], 1);
        if (foregroundServiceobj == null || ((Double) foregroundServiceobj).intValue() != 1001) {
            throw new LuaError(100, "Error", "Invalid type of foregroundServiceType passed to kony.application.updateForegroundNotification()");
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of foregroundService notificationCofig passed to kony.application.updateForegroundNotification()");
        }
        parseConfig((LuaTable) params[1]);
        // Unlike start, this leaves the listener registration alone and sends command 3, which the
        // service applies only while it is already in foreground.
        sendServiceCommand(true, 3);
    }

    /**
     * isStart chooses between startService and stopService. A given type becomes the action-type
     * extra, and only types 1 and 3 also carry the config table and the activity's current
     * foreground flag.
     */
    private void sendServiceCommand(boolean isStart, Integer type) {
        Intent serviceIntent = new Intent(KonyMain.getAppContext(), KonyForegroundService.class);
        if (type != null) {
            serviceIntent.putExtra("ForegroundServiceActionType", type.intValue());
            if (type == 1 || type == 3) {
                serviceIntent.putExtra("fgNotificationObject", notificationConfig);
                serviceIntent.putExtra("isActivityInForeground", KonyMain.isActivityInForeground);
            }
        }

        if (isStart) {
            KonyMain.getAppContext().startService(serviceIntent);
        } else {
            KonyMain.getAppContext().stopService(serviceIntent);
        }
    }

    /**
     * Maps the activity intent's extra value: 5 runs the launch-button callback, and any other
     * value runs the body-tap callback.
     */
    public static void onNotificationAction(int actionType) {
        if (actionType == 5) {
            dispatchCallback(KonyForegroundService.LAUNCH_ACTIVITY_ACTION);
        } else {
            dispatchCallback(KonyForegroundService.NOTIFICATION_CLICK_ACTION);
        }
    }

    /**
     * Nothing happens before the first parseConfig, for a key with no stored callback, or when
     * there is no main handler. Otherwise the callback is sent to the main handler as the obj of a
     * message whose what is 1.
     */
    public static void dispatchCallback(String actionKey) {
        if (InstanceHolder.INSTANCE.pendingCallbacks == null) {
            return;
        }
        Object actionCallback = InstanceHolder.INSTANCE.pendingCallbacks.get(actionKey);
        if (actionCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = actionCallback;
            KonyMain.getActContext();
            Handler uiThreadHandler = KonyMain.getMainHandler();
            if (uiThreadHandler != null) {
                uiThreadHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds a fresh config table (title, body, auto-hide flag, optional click marker, actions)
     * and a fresh callback map. A missing or non-string title throws before either one is
     * replaced.
     */
    private void parseConfig(LuaTable config) {
        String notificationTitle, notificationBody, notificationAction;
        boolean magicKey;
        if (config != null) {
            Object notificationTitleObj = CommonUtil.convertValue(config.getTable(titleKey), 2);
            if (notificationTitleObj == null) {
                throw new LuaError(100, "Error", "Mandatory property notification title is missing or Invalid for to start Foreground Service");
            }
            notificationConfig = new LuaTable();
            // The raw title is passed for localization; when that returns null, the raw string is
            // stored instead.
            notificationTitle = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationTitleObj});

            if(notificationTitle != null){
                notificationConfig.setTable(titleKey, notificationTitle);
            } else {
                notificationTitle = (String) notificationTitleObj;
                notificationConfig.setTable(titleKey, notificationTitle);
            }

            Object notificationBodyObj = CommonUtil.convertValue(config.getTable(bodyKey), 2);
            // The body is optional and defaults to an empty string, so the table always has a body
            // entry.
            notificationBody = "";
            if(notificationBodyObj != null){
                notificationBody = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationBodyObj});
                if(notificationBody == null){
                    notificationBody = (String) notificationBodyObj;
                }
            }
            notificationConfig.setTable(bodyKey, notificationBody);

            Object magicKeyObj = CommonUtil.convertValue(config.getTable(autoHideKey), 0);
            // Auto-hide defaults to true when the value is absent or cannot be converted.
            magicKey = true;
            if (magicKeyObj != null) {
                magicKey = (Boolean) magicKeyObj;
            }
            notificationConfig.setTable(autoHideKey, magicKey);

            // The map is replaced before actions are read, so callbacks from an earlier config are
            // dropped even when this one has no actions.
            pendingCallbacks = new LinkedHashMap<>();
            // parse on click event object
            Object onClickObj = config.getTable(onClickKey);
            if (onClickObj != null && onClickObj != LuaNil.nil) {
                pendingCallbacks.put(KonyForegroundService.NOTIFICATION_CLICK_ACTION, onClickObj);
                notificationConfig.setTable(onClickKey, KonyForegroundService.NOTIFICATION_CLICK_ACTION);
            }

            // parse notification actions
            Object notificationActionsObj = config.getTable(actionsKey);
            if (notificationActionsObj != LuaNil.nil) {

                // A non-table actions value is logged and ends parsing; title, body, auto-hide and
                // the click callback are already stored, but no actions entry is set.
                if (!(notificationActionsObj instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "KonyForegroundService", "Invalid notification actions provided for Foreground Service");
                    return;
                }
                // parse actions provided in notification config
                LuaTable notificationActionsTable = (LuaTable) notificationActionsObj;

                if (notificationActionsTable != null) {
                    // iterate over actions
                    Vector actions = notificationActionsTable.list;
                    Object action;
                    Object actionTypeObj;
                    Object actionTextObj;
                    String actionText;
                    Object actionCallback;
                    int actionType;
                    LuaTable notificationActions = new LuaTable();
                    notificationConfig.setTable(actionsKey, notificationActions);

                    for (Iterator it = actions.iterator(); it.hasNext(); ) {
                        action = it.next(); // action table
                        // Each list entry is cast to LuaTable, and an entry without a convertible
                        // actionText is logged and skipped.
                        actionTextObj = CommonUtil.convertValue(((LuaTable) action).getTable(actionTextKey), 2);
                        if (actionTextObj == null) {
                            KonyApplication.getKonyLoggerInstance().log(1, "KonyForegroundService", "Mandatory property notification action text is missing or Invalid for to start Foreground Service");
                            continue;
                        }
                        actionText = I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{actionTextObj});
                        if(actionText != null){
                            // do nothing
                        } else {
                            actionText = (String) actionTextObj;
                        }
                        actionTypeObj = CommonUtil.convertValue(((LuaTable) action).getTable(actionTypeKey), 1);
                        // The type defaults to 11002 when missing; only 11001 is handled
                        // specially.
                        actionType = 11002;
                        if (actionTypeObj != null) {
                            actionType = ((Double) actionTypeObj).intValue();
                        }
                        // store the action callbacks in pendingCallbacks
                        actionCallback = ((LuaTable) action).getTable(actionCallbackKey);
                        notificationAction = actionText;
                        // 11001: launch activity action
                        if (actionType == 11001) {
                            notificationAction = KonyForegroundService.LAUNCH_ACTIVITY_ACTION;
                            // its button shows the script's label
                            notificationConfig.setTable(KonyForegroundService.LAUNCH_ACTIVITY_ACTION, actionText);
                        }
                        // Other actions use their localized text as both the button title and the
                        // callback key, and that text is what the broadcast receiver passes back
                        // to dispatchCallback.
                        notificationActions.add(notificationAction);
                        pendingCallbacks.put(notificationAction, actionCallback);
                    }
                }
            }
        }
    }

//APP LIFECYCLE callbacks
    @Override
    public final void onStart() {
        // An activity became visible, so command 2 lets the service drop foreground state when
        // auto-hide is on.
        sendServiceCommand(true, 2);
    }

    @Override
    public final void onStop() {
        // The app left the foreground, so command 1 sends the last parsed config again and the
        // notification shows once more.
        sendServiceCommand(true, 1);
    }

    /**
     * Receives the broadcast-button intents built by KonyForegroundService; only type 4 is
     * handled, and its title extra selects the callback.
     */
    public static class KonyForegroundServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent){
            String notificationActionName = "";
            if (intent != null) {
                switch (intent.getIntExtra("ForegroundServiceActionType", 0)) {
                    case 4:
                        notificationActionName = intent.getStringExtra("ForegroundServiceNotificationActionTitle");
                        KonyForegroundServiceConnectionManager.dispatchCallback(notificationActionName);
                        break;
                    default:
                }
            }
        }

    }

	/*
	  The following static Holder provides the functionality of being a singleton class in a thread safe way.
	*/
	private static final class InstanceHolder {
		/**
		 * The static dispatchCallback reads pendingCallbacks from this shared instance.
		 */
		private static final KonyForegroundServiceConnectionManager INSTANCE = new KonyForegroundServiceConnectionManager();
	}
}
