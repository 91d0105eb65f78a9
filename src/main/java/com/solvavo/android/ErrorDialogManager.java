package com.solvavo.android;

import android.app.AlertDialog;

import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.wellato.library.KonyLibrary;

import java.util.Hashtable;
import java.util.Map;

/**
 * Reports runtime and script errors: a script error goes to the app's uncaught exception handler
 * when it has one, otherwise an error dialog shows it; the dialog can close the app. Also holds
 * the states of a library start (KonyLibrary) and starts it.
 */
public final class ErrorDialogManager {
    /**
     * Library start states in order; these are the values KonyLibrary.reportInitializationStatus
     * receives.
     */
    public static final int LIBRARY_NOT_INITIALIZED = 0;
    public static final int LIBRARY_INITIALIZING = 1;
    public static final int LIBRARY_INITIALIZED = 2;
    public static final int LIBRARY_INIT_FAILED = 3;
    private static final String TAG = "ErrorDialogManager";
    private static final ErrorDialogManager instance = new ErrorDialogManager();
    /**
     * Read once per invokeHeadless call, so a later change affects only later calls.
     */
    private static Function headlessModeCallback;

    private ErrorDialogManager() {
    }

    public static ErrorDialogManager getInstance() {
        return instance;
    }

    /** A failed script: statusCode and statusMsg as the compile listener got them. */
    public void handleError(int statusCode, String statusMsg, KonyJSException ex) {
        // The exception's message wins over the listener's status text; file and line are added
        // only when a file name is known.
        String message = ex != null && ex.message != null ? ex.message : statusMsg;
        String where = ex != null && ex.fileName != null ? " (" + ex.fileName + ":" + ex.lineNumber + ")" : "";
        KonyApplication.getKonyLoggerInstance().log(2, TAG, "script error " + statusCode + ": " + message + where);
        Function handler = KonyMain.getUncaughtExceptionHandler();
        if (handler != null) {
            try {
                // A handler that returns normally takes the error, and no dialog is shown.
                handler.execute(new Object[] {message});
                return;
            } catch (Exception e) {
                // A failing handler falls through to the dialog, so the error is still shown.
                KonyApplication.getKonyLoggerInstance().log(2, TAG, "uncaught exception handler failed: " + e);
            }
        }
        // The LuaError carries statusCode for the dialog title; false keeps the app open after OK.
        showError(statusCode, message + where, new LuaError(statusCode, "Error", message), false);
    }

    /** An error dialog on the running activity; with exitIfRequired its button closes the app. */
    public void showError(int errorCode, String message, LuaError error, final boolean exitIfRequired) {
        KonyApplication.getKonyLoggerInstance().log(2, TAG, errorCode + ": " + message);
        final KonyMain activity = KonyMain.getActContext();
        // Without a live activity the error is only logged.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Error " + (error != null ? error.getErrorCode() : errorCode))
                .setMessage(message)
                .setCancelable(!exitIfRequired)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (exitIfRequired) activity.finish();
                })
                .show();
    }

    /**
     * KonyLibrary.initialize: the app's script runs without an activity; KonyLibrary is told
     * whether it started (LIBRARY_INITIALIZED) or failed, with the script's error.
     */
    public void startLibraryInitialization() {
        // Posted so that the script starts on the main looper, whichever thread calls this.
        KonyMain.getHandler().post(new Runnable() {
            public void run() {
                KonyMain.startLibrary(new KonyJavaScriptVM.FileCompileListener() {
                    public void onFileCompiled(String statusMsg, int statusCode, KonyJSException ex) {
                        // Status 0 is success; any other status fails with the exception's
                        // message, or else the status text.
                        if (statusCode == 0) {
                            KonyLibrary.reportInitializationStatus(LIBRARY_INITIALIZED, null);
                        } else {
                            String message = ex != null && ex.message != null ? ex.message : statusMsg;
                            KonyLibrary.reportInitializationStatus(LIBRARY_INIT_FAILED, new Exception(message));
                        }
                    }
                });
            }
        });
    }

    /** The script's function for library calls without UI (voltmx.application.setLibraryHeadlessModeCallback). */
    public static void setHeadlessModeCallback(Function callback) {
        headlessModeCallback = callback;
    }

    /** KonyLibrary.invokeInHeadlessMode: the script's headless-mode function gets the arguments as a table. */
    public static void invokeHeadless(Hashtable<String, Object> args) {
        // Copied to a local so that the value checked for null is the one the posted task runs.
        final Function callback = headlessModeCallback;
        if (callback == null) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "no headless mode callback set by the library's script");
            return;
        }
        // The table is filled on the calling thread; the callback runs later on the main looper.
        final LuaTable table = new LuaTable();
        if (args != null) {
            for (Map.Entry<String, Object> entry : args.entrySet()) table.setTable(entry.getKey(), entry.getValue());
        }
        KonyMain.getHandler().post(new Runnable() {
            public void run() {
                try {
                    callback.execute(new Object[] {table});
                } catch (Exception e) {
                    // Errors are only logged, because the caller has already returned.
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "headless mode callback failed: " + e);
                }
            }
        });
    }
}
