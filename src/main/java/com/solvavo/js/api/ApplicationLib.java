/*
 * Exposes application-level operations to the JavaScript layer under one namespace by mapping a
 * string key to a handler. execute interns the key and walks an if/else chain. Most keys are
 * forwarded unchanged, with the same key and params, to one of six delegate libraries created in
 * the constructor. A few call static helpers for permissions, battery optimisation, foreground
 * services or app launch, or build Android settings intents directly. The delegates sit in static
 * fields, so execute relies on at least one constructor call, and each new instance replaces them
 * for every instance; unmatched keys, and branches that assign no result, return null.
 */
package com.solvavo.js.api;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.solvavo.android.AppLauncher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.AppLib;
import com.solvavo.api.OSLib;
import com.solvavo.api.WindowLib;
import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import app.animation.RuntimePermissions;
import app.animation.RuntimePermissions2;

public final class ApplicationLib extends JSLibrary {
    /**
     * Static, so shared by every instance and null until the first constructor call; this AppLib
     * instance, built on the application context, takes the lifecycle, exit, idle timeout,
     * callback, settings and review keys.
     */
    private static Library applicationLib;
    /**
     * Handles only the current and previous form queries.
     */
    private static Library formLib;
    /**
     * Handles application mode and accessibility announcements.
     */
    private static Library osLib;
    /**
     * Receives every app menu key, from createAppMenu through removeAppMenuItemAt.
     */
    private static Library appMenuLib;
    /**
     * Built on the activity context; receives the loading screen and URL opening keys.
     */
    private static Library uiLib;
    /**
     * Receives the keys that set or remove gesture recognizers for all forms.
     */
    private static Library gestureLib;

    @Override
    public final String getNameSpace() {
        // Namespace through which the JavaScript side reaches the keys handled by execute.
        return "voltmx.application";
    }

    public ApplicationLib() {
        // applicationLib and osLib are new objects, while the form, app menu and gesture delegates
        // come from WindowLib's static getters; uiLib alone is built on the activity context
        // rather than the application context.
        applicationLib = new AppLib(KonyMain.getAppContext());
        formLib = WindowLib.getFormLib();
        osLib = new OSLib();
        appMenuLib = WindowLib.getAppMenuLib();
        uiLib = new WindowLib(KonyMain.getActContext());
        gestureLib = WindowLib.getGestureLib();
    }

    /**
     * key names the operation and params carries its arguments, passed through untouched; the
     * returned array, or null, goes straight back to the caller.
     */
    @Override
    public final Object[] execute(String key, Object[] params) {
        // Stays null unless a branch assigns it, so unknown keys and the branches that only cause
        // side effects, such as launchApplication, requestPermission, registerMaster, openSettings
        // and the foreground service calls, return null.
        Object[] returnVal = null;
        // Interning lets every branch compare with == against string literals, which Java also
        // interns; without it a key built at runtime with the same characters would match no
        // branch. A null key throws NullPointerException here.
        String method = key.intern();
        // Each delegated branch passes the same key string and the params array as received, so
        // argument checking and the result shape are left to the delegate.
        if (method == "appReset") {
            returnVal = applicationLib.execute("appReset", params);
        } else if (method == "setAppMenu") {
            // Each branch logs an ENTRY or ENTER line at level 1 before acting; appReset and
            // setLibraryHeadlessModeCallback are the only keys that log nothing.
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setappmenu");
            returnVal = appMenuLib.execute("setAppMenu", params);
        } else if (method == "createAppMenu") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY createappmenu");
            returnVal = appMenuLib.execute("createAppMenu", params);
        } else if (method == "setCurrentAppMenu") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setcurrentappmenu");
            returnVal = appMenuLib.execute("setCurrentAppMenu", params);
        } else if (method == "getCurrentAppMenu") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY getcurrentappmenu");
            returnVal = appMenuLib.execute("getCurrentAppMenu", params);
        } else if (method == "setAppMenuFocusIndex") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setappmenufocusindex");
            returnVal = appMenuLib.execute("setAppMenuFocusIndex", params);
        } else if (method == "setAppMenuFocusByID") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setappmenufocusbyid");
            returnVal = appMenuLib.execute("setAppMenuFocusByID", params);
        } else if (method == "showAppMenuItems") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY showappmenuitems");
            returnVal = appMenuLib.execute("showAppMenuItems", params);
        } else if (method == "hideAppMenuItems") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY hideappmenuitems");
            returnVal = appMenuLib.execute("hideAppMenuItems", params);
        } else if (method == "addAppMenuItemAt") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY addappmenuitemat");
            returnVal = appMenuLib.execute("addAppMenuItemAt", params);
        } else if (method == "removeAppMenuItemAt") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY removeappmenuitemat");
            returnVal = appMenuLib.execute("removeAppMenuItemAt", params);
        } else if (method == "registerForIdleTimeout") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY registerforidletimeout");
            // Idle timeout registration goes to AppLib, not to the window or OS libraries.
            returnVal = applicationLib.execute("registerForIdleTimeout", params);
        } else if (method == "unregisterForIdleTimeout") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY unregisterforidletimeout");
            returnVal = applicationLib.execute("unregisterForIdleTimeout", params);
        } else if (method == "setApplicationCallbacks") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setapplicationcallbacks");
            returnVal = applicationLib.execute("setApplicationCallbacks", params);
        } else if (method == "setApplicationInitializationEvents") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  setapplicationinitializationevents");
            returnVal = applicationLib.execute("setApplicationInitializationEvents", params);
        } else if (method == "exit") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  exit");
            returnVal = applicationLib.execute("exit", params);
        } else if (method == "getCurrentForm") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  getcurrentform");
            // Form queries use the shared form library rather than AppLib.
            returnVal = formLib.execute("getCurrentForm", params);
        } else if (method == "getPreviousForm") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  getpreviousform");
            returnVal = formLib.execute("getPreviousForm", params);
        } else if (method == "setApplicationMode") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  setapplicationmode");
            // Application mode is held by the OS library, not AppLib.
            returnVal = osLib.execute("setApplicationMode", params);
        } else if (method == "getApplicationMode") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  getapplicationmode");
            returnVal = osLib.execute("getApplicationMode", params);
        } else if (method == "setGestureRecognizerForAllForms") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  setgesturerecognizerforallforms");
            returnVal = gestureLib.execute("setGestureRecognizerForAllForms", params);
        } else if (method == "removeGestureRecognizerForAllForms") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY  removegesturerecognizerforallforms");
            returnVal = gestureLib.execute("removeGestureRecognizerForAllForms", params);
        } else if (method == "showLoadingScreen") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY showloadingscreen");
            // Loading screen and URL keys all go to the WindowLib built on the activity context.
            returnVal = uiLib.execute("showLoadingScreen", params);
        } else if (method == "dismissLoadingScreen") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY dismissloadingscreen");
            returnVal = uiLib.execute("dismissLoadingScreen", params);
        } else if (method == "openURL") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY openurl");
            returnVal = uiLib.execute("openURL", params);
        } else if (method == "setApplicationBehaviors") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setapplicationbehaviors");
            returnVal = applicationLib.execute("setApplicationBehaviors", params);
        } else if (method == "openMediaURL") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY openmediaurl");
            returnVal = uiLib.execute("openMediaURL", params);
        } else if (method != "getCurrentPopup") {
            if (method == "launchApplication") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY functionpreview.launchapplciation");
                // Any result of the launcher is not captured, so this key returns null.
                AppLauncher.launchApplication(params);
            } else if (method == "announceAccessibilityHint") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY announceaccessibilityhint");
                returnVal = osLib.execute("announceAccessibilityHint", params);
            } else if (method == "checkPermission") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.checkPermission");
                // Unlike requestPermission below, this branch returns the helper's array to the
                // caller, between ENTER and EXIT log lines.
                returnVal = RuntimePermissions2.checkPermission(params);
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.checkPermission");
            } else if (method == "requestPermission") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.requestPermission");
                // A permission request returns nothing to the caller; returnVal stays null.
                RuntimePermissions2.requestPermission(params);
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.requestPermission");
            } else if (method == "openApplicationSettings") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.openapplicationsettings");
                // The package: URI built from this app's own package name selects whose details
                // page the settings screen opens.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
                intent.addCategory("android.intent.category.DEFAULT");
                // Android requires FLAG_ACTIVITY_NEW_TASK when
                // an activity is started from the application context rather than from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KonyMain.getAppContext().startActivity(intent);
                KonyApplication.getKonyLoggerInstance().log(1, "RuntimePermissionsLib", "EXIT openapplicationsettings");
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.openapplicationsettings");
            } else if (method == "setApplicationProperties") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setapplicationproperties");
                returnVal = applicationLib.execute("setApplicationProperties", params);
            } else if (method == "registerMaster") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY registerMaster");
                // A new UserWidgetLib is created for each registerMaster call and dropped
                // afterwards; nothing from it is returned.
                UserWidgetLib jswidgetLib = new UserWidgetLib();
                jswidgetLib.registerMaster(params);
            } else if (method == "undoAutoForceLayout") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY undoAutoForceLayout");
                returnVal = applicationLib.execute("undoAutoForceLayout", params);
            } else if (method == "setDefaultListboxPadding") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setDefaultListboxPadding");
                returnVal = applicationLib.execute("setDefaultListboxPadding", params);
            } else if (method == "requestReview") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY requestReview");
                returnVal = applicationLib.execute("requestReview", params);
            } else if (method == "openSettings") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY displaySettings");
                // The delegate's return value is not stored, so openSettings yields null whatever
                // AppLib returns.
                applicationLib.execute("openSettings", params);
            } else if (method == "requestReviewFlow") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY requestReviewFlow");
                returnVal = applicationLib.execute("requestReviewFlow", params);
            } else if (method == "getInstallerSourceInfo") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY getInstallerSourceInfo");
                returnVal = applicationLib.execute("getInstallerSourceInfo", params);
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT getInstallerSourceInfo");
            } else if (method == "isInMultiWindowMode") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY isInMultiWindowMode");
                returnVal = applicationLib.execute("isInMultiWindowMode", params);
            } else if (method == "setupWidgetDataRecording") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY setupWidgetDataRecording");
                returnVal = applicationLib.execute("setupWidgetDataRecording", params);
            } else if (method == "registerOnSettingsChangeCallback") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY registerOnSettingsChangeCallback");
                returnVal = applicationLib.execute("registerOnSettingsChangeCallback", params);
            } else if (method == "getSettingValue") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY getSettingValue");
                returnVal = applicationLib.execute("getSettingValue", params);
            } else if (method == "sendLibraryResultToNativeApp") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY sendLibraryResultToNativeApp");
                returnVal = applicationLib.execute("sendLibraryResultToNativeApp", params);
            } else if (method == "exitLibrary") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY exitLibrary");
                returnVal = applicationLib.execute("exitLibrary", params);
            } else if (method == "addApplicationCallbacks") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY addApplicationCallbacks");
                returnVal = applicationLib.execute("addApplicationCallbacks", params);
            } else if (method == "removeApplicationCallbacks") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY removeApplicationCallbacks");
                returnVal = applicationLib.execute("removeApplicationCallbacks", params);
            } else if (method == "getApplicationBehavior") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY getApplicationBehavior");
                returnVal = applicationLib.execute("getApplicationBehavior", params);
            } else if (method == "openURLAsync") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY openURLAsync");
                returnVal = uiLib.execute("openURLAsync", params);
            } else if (method == "setLibraryHeadlessModeCallback") {
                // Forwarded to AppLib without any log line.
                returnVal = applicationLib.execute("setLibraryHeadlessModeCallback", params);
            } else if (method == "requestPermissionSet") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY requestPermissionSet");
                // Requesting a set of permissions, like a single request, returns null.
                RuntimePermissions2.requestPermissionSet(params);
            } else if (method == "startForegroundService") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY kony.application.startForegroundService");
                // The three foreground service keys go to the connection manager singleton, each
                // passing params through and returning null.
                KonyForegroundServiceConnectionManager.getInstance().startForegroundService(params);
            } else if (method == "stopForegroundService") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY kony.application.stopForegroundService");
                KonyForegroundServiceConnectionManager.getInstance().stopForegroundService(params);
            } else if (method == "updateForegroundNotification") {
                KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY kony.application.updateForegroundNotification");
                KonyForegroundServiceConnectionManager.getInstance().updateForegroundNotification(params);
             } else if (method == "isAutoRevokeWhitelisted") {
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY kony.application.isAutoRevokeWhitelisted");
               // The boolean is wrapped in a one-element array, the result shape the other
               // branches return.
               boolean isAutoRevokeWhitelisted = RuntimePermissions.isAutoRevokeExempt();
               returnVal = new Object[]{isAutoRevokeWhitelisted};
            } else if (method == "getBackgroundPermissionOptionLabel") {
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTRY kony.application.getBackgroundPermissionOptionLabel");
               Object[] permOptionLabel = null;
               // getBackgroundPermissionOptionLabel exists only from API level 30
               // (Build.VERSION_CODES.R); on older devices permOptionLabel stays null and so does
               // the result.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                   PackageManager pm = KonyMain.getAppContext().getPackageManager();
                   permOptionLabel = new Object[]{pm.getBackgroundPermissionOptionLabel()};
               }
               returnVal = permOptionLabel;
            } else if (method == "launchAutoRevokeSettings") {
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.launchAutoRevokeSettings");
               // Nothing is started when no activity context is available or the device is below
               // API 30; the EXIT log is written either way and the result is null.
               if (KonyMain.getActContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                   Intent intent = new Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS").setData(Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
                   // Started from the activity context, so unlike openApplicationSettings no
                   // FLAG_ACTIVITY_NEW_TASK is set; the package URI still comes from the
                   // application context.
                   KonyMain.getActContext().startActivity(intent);
               }
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.launchAutoRevokeSettings");
            } else if (method == "isIgnoringBatteryOptimizations"){
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.isIgnoringBatteryOptimizations");
               // Of the three battery keys only this query returns a value; the launch and request
               // keys return null.
               returnVal = BatteryOptimization.isIgnoringBatteryOptimizations(params);
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.isIgnoringBatteryOptimizations");
            } else if (method == "launchBatteryOptimizationSettings") {
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.launchBatteryOptimizationSettings");
               BatteryOptimization.launchBatteryOptimizationSettings(params);
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.launchBatteryOptimizationSettings");
            } else if (method == "requestIgnoreBatteryOptimizations") {
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "ENTER kony.application.requestIgnoreBatteryOptimizations");
               BatteryOptimization.requestIgnoreBatteryOptimizations(params);
               KonyApplication.getKonyLoggerInstance().log(1, "JSApplicationLib", "EXIT kony.application.requestIgnoreBatteryOptimizations");
            }
        }

        // Delegate results are returned as received, including a null array from a delegate.
        return returnVal;
    }
}
