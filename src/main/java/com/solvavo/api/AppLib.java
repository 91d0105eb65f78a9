/*
 * Dispatches voltmx.application calls by name to app-level operations. Their state lives in static
 * fields shared by every instance: callback tables keyed by id, behaviours, and single lifecycle
 * and settings listeners. addCallbacks stores a table and registers one lifecycle listener on
 * first use, and that listener's fire runs the matching function from every stored table. Idle
 * timeout registration writes KonyMain's idle fields before calling onUserTouch. Unsupported names
 * throw LuaError 100, and bad table arguments throw LuaError 101.
 */
package com.solvavo.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import com.wellato.library.KonyLibrary;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The application side of voltmx.application: reset and exit, the idle timeout, the
 * foreground/background callbacks, start-up events, behaviours and the app's settings.
 */
public final class AppLib extends JSLibrary {
    private static final String TAG = "AppLib";
    /**
     * Fixed key, so each setApplicationCallbacks call replaces its own earlier table instead of
     * adding another.
     */
    private static final String MAIN_CALLBACKS = "";

    /** The callback tables by id; setApplicationCallbacks owns the "" entry. */
    private static final Map<String, LuaTable> callbacks = new LinkedHashMap<String, LuaTable>();
    /**
     * Merged across calls and never cleared; a later setApplicationBehaviors overwrites only the
     * keys it repeats.
     */
    private static final Hashtable<Object, Object> behaviors = new Hashtable<Object, Object>();
    /**
     * Created and registered once, on the first addCallbacks, and shared by all callback tables.
     */
    private static KonyActivityLifeCycleListener lifeCycleListener;
    /**
     * At most one settings listener exists at a time; the static field holds it strongly, which
     * SharedPreferences does not do for its listeners.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

    /**
     * May be null; settings, installerSource and start then fall back to KonyMain's application
     * context.
     */
    private final Context context;

    public AppLib(Context context) {
        this.context = context;
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        switch (name) {
            case "appReset":
                KonyMain.restartApp();
                return null;
            case "exit":
                // finish runs on the main thread, and the activity is looked up again there
                // because it may be gone by the time the task runs.
                KonyMain.runOnMainThread(new Runnable() {
                    public void run() {
                        if (KonyMain.getActContext() != null) {
                            KonyMain.getActContext().finish();
                        }
                    }
                });
                return null;
            case "registerForIdleTimeout":
                registerForIdleTimeout(args);
                return null;
            case "unregisterForIdleTimeout":
                // The flag is set before the pending timeout is removed; the timeout runnable sets
                // the same flag when it fires.
                KonyMain.idleTimeoutSuspended = true;
                KonyMain.removeIdleTimeout();
                return null;
            case "setApplicationCallbacks":
                addCallbacks(MAIN_CALLBACKS, table(args, 0));
                return null;
            case "addApplicationCallbacks": {
                // Each call gets a fresh random id, returned so the script can later pass it to
                // removeApplicationCallbacks.
                String id = UUID.randomUUID().toString();
                addCallbacks(id, table(args, 0));
                return new Object[]{id};
            }
            case "removeApplicationCallbacks":
                synchronized (callbacks) {
                    // A missing id becomes the string "null", which matches no generated id, so
                    // nothing is removed.
                    callbacks.remove(String.valueOf(args.length > 0 ? args[0] : null));
                }
                return null;
            case "setApplicationInitializationEvents":
                runInitializationEvents(table(args, 0));
                return null;
            case "setApplicationBehaviors": {
                LuaTable table = table(args, 0);
                // Only the table's map part is merged; its list part is ignored.
                behaviors.putAll(table.map);
                return null;
            }
            case "getApplicationBehavior":
                // The null check matters because Hashtable.get throws on a null key; a missing
                // argument yields null instead.
                return new Object[]{args.length > 0 && args[0] != null ? behaviors.get(args[0]) : null};
            case "openSettings":
                start(new Intent(Settings.ACTION_SETTINGS));
                return null;
            case "getInstallerSourceInfo":
                return new Object[]{installerSource()};
            case "isInMultiWindowMode":
                return new Object[]{KonyMain.getActContext() != null && KonyMain.getActContext().isInMultiWindowMode()};
            case "getSettingValue": {
                // Reads the whole preferences map and picks one key, so any stored type comes back
                // as it is and an absent key gives null.
                Object value = settings().getAll().get(String.valueOf(args.length > 0 ? args[0] : null));
                return new Object[]{value};
            }
            case "registerOnSettingsChangeCallback":
                registerOnSettingsChangeCallback(args.length > 0 ? args[0] : null);
                return null;
            case "sendLibraryResultToNativeApp": {
                Hashtable<String, Object> result = new Hashtable<String, Object>();
                // Keys are turned into strings in a new Hashtable; the table is fetched again for
                // each key, and its list part is not sent.
                for (Object key : table(args, 0).map.keySet()) {
                    result.put(String.valueOf(key), table(args, 0).map.get(key));
                }
                KonyLibrary.sendLibraryResult(result);
                return null;
            }
            case "setLibraryHeadlessModeCallback":
                // Anything other than a Function clears the headless-mode callback by passing
                // null.
                com.solvavo.android.ErrorDialogManager.setHeadlessModeCallback(args.length > 0 && args[0] instanceof Function ? (Function) args[0] : null);
                return null;
            case "exitLibrary":
                KonyLibrary.exitLibrary();
                return null;
            default:
                throw new LuaError(100, "Error", "voltmx.application." + name + " is not supported");
        }
    }

    /**
     * Checks the length first, so a missing argument raises LuaError 101 rather than an index
     * exception.
     */
    private static LuaTable table(Object[] args, int i) {
        if (args.length <= i || !(args[i] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of argument: a table was expected");
        }
        return (LuaTable) args[i];
    }

    /** (minutes, callback): the callback runs once the user has not touched the app for that long. */
    private static void registerForIdleTimeout(Object[] args) {
        if (args.length < 2 || !(args[0] instanceof Number) || !(args[1] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid arguments to registerForIdleTimeout");
        }
        final Function callback = (Function) args[1];
        // Converts minutes to milliseconds, truncated: 1.5 gives 90000 and 0.001 gives 60.
        KonyMain.idleTimeoutMillis = (long) (((Number) args[0]).doubleValue() * 60000);
        KonyMain.idleTimeoutRunnable = new Runnable() {
            public void run() {
                // Marks the timeout suspended before queuing the script callback, as
                // unregisterForIdleTimeout also does.
                KonyMain.idleTimeoutSuspended = true;
                callback.executeAsync(new Object[0]);
            }
        };
        // An existing idle handler is kept; only the first registration takes KonyMain's handler.
        if (KonyMain.idleHandler == null) {
            KonyMain.idleHandler = KonyMain.getHandler();
        }
        // Suspension is cleared before onUserTouch, which is then called as if the user had just
        // touched the app.
        KonyMain.idleTimeoutSuspended = false;
        KonyMain.onUserTouch();
    }

    /** onforeground / onbackground of every callback table run as the activity resumes / pauses. */
    private static void addCallbacks(String id, LuaTable table) {
        // Uses the same lock as fire and removeApplicationCallbacks, so adding, removing and
        // copying never overlap.
        synchronized (callbacks) {
            callbacks.put(id, table);
            // The listener stays registered; once every table has been removed, fire simply finds
            // nothing to run.
            if (lifeCycleListener == null) {
                lifeCycleListener = new KonyActivityLifeCycleListener() {
                    @Override
                    public void onResume() {
                        fire("onforeground");
                    }

                    @Override
                    public void onPause() {
                        fire("onbackground");
                    }
                };
                KonyMain.addActivityLifeCycleListener(lifeCycleListener);
            }
        }
    }

    private static void fire(String event) {
        LuaTable[] tables;
        synchronized (callbacks) {
            // Copies the tables under the lock and runs them outside it, in insertion order. A
            // callback may therefore add or remove callbacks without a
            // ConcurrentModificationException, and replacing the main entry keeps its first
            // position.
            tables = callbacks.values().toArray(new LuaTable[0]);
        }
        for (LuaTable table : tables) {
            Object callback = table.getTable(event);
            // Events a table lacks, or holds as non-functions, are skipped.
            if (callback instanceof Function) {
                ((Function) callback).executeAsync(new Object[0]);
            }
        }
    }

    /** After the calling script has run: preappinit, init, postappinit, then showstartupform. */
    private static void runInitializationEvents(final LuaTable events) {
        // Posting puts the events on the handler's queue; there they run synchronously, one after
        // another, in the fixed order.
        KonyMain.getHandler().post(new Runnable() {
            public void run() {
                for (String event : new String[]{"preappinit", "init", "postappinit", "showstartupform"}) {
                    Object callback = events.getTable(event);
                    if (!(callback instanceof Function)) {
                        continue;
                    }
                    try {
                        ((Function) callback).execute(new Object[0]);
                    } catch (Exception e) {
                        // A failing event is logged at level 2 and the remaining events still run.
                        KonyApplication.getKonyLoggerInstance().log(2, TAG, event + " failed: " + e);
                    }
                }
            }
        });
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : KonyMain.getAppContext());
    }

    /** callback(key, value) runs when one of the app's settings changes. */
    private void registerOnSettingsChangeCallback(Object callback) {
        SharedPreferences preferences = settings();
        // The previous listener is always unregistered first, so passing a non-function just
        // removes the current callback.
        if (settingsListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(settingsListener);
            settingsListener = null;
        }
        if (!(callback instanceof Function)) {
            return;
        }
        final Function function = (Function) callback;
        settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The value is read when the change fires; for a removed key it is null.
                function.executeAsync(new Object[]{key, prefs.getAll().get(key)});
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    /** The package that installed this app, null when unknown (side-loaded). */
    private Object installerSource() {
        Context ctx = context != null ? context : KonyMain.getAppContext();
        PackageManager packages = ctx.getPackageManager();
        try {
            // Android 11 (R) and later use getInstallSourceInfo; older releases use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return packages.getInstallSourceInfo(ctx.getPackageName()).getInstallingPackageName();
            }
            return packages.getInstallerPackageName(ctx.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    private void start(Intent intent) {
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().startActivity(intent);
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (context != null ? context : KonyMain.getAppContext()).startActivity(intent);
        }
    }
}
