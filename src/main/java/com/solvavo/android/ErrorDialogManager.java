package com.solvavo.android;

import android.app.AlertDialog;

import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;

/**
 * Reports runtime and script errors: a script error goes to the app's uncaught exception handler
 * when it has one, otherwise an error dialog shows it; the dialog can close the app. Also holds
 * the states of a library start (KonyLibrary).
 */
public final class ErrorDialogManager {
    public static final int LIBRARY_NOT_INITIALIZED = 0;
    public static final int LIBRARY_INITIALIZING = 1;
    public static final int LIBRARY_INITIALIZED = 2;
    public static final int LIBRARY_INIT_FAILED = 3;
    private static final String TAG = "ErrorDialogManager";
    private static final ErrorDialogManager instance = new ErrorDialogManager();

    private ErrorDialogManager() {
    }

    public static ErrorDialogManager getInstance() {
        return instance;
    }

    /** A failed script: statusCode and statusMsg as the compile listener got them. */
    public void handleError(int statusCode, String statusMsg, KonyJSException ex) {
        String message = ex != null && ex.message != null ? ex.message : statusMsg;
        String where = ex != null && ex.fileName != null ? " (" + ex.fileName + ":" + ex.lineNumber + ")" : "";
        KonyApplication.getKonyLoggerInstance().log(2, TAG, "script error " + statusCode + ": " + message + where);
        Function handler = KonyMain.getUncaughtExceptionHandler();
        if (handler != null) {
            try {
                handler.execute(new Object[] {message});
                return;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, TAG, "uncaught exception handler failed: " + e);
            }
        }
        showError(statusCode, message + where, new LuaError(statusCode, "Error", message), false);
    }

    /** An error dialog on the running activity; with exitIfRequired its button closes the app. */
    public void showError(int errorCode, String message, LuaError error, final boolean exitIfRequired) {
        KonyApplication.getKonyLoggerInstance().log(2, TAG, errorCode + ": " + message);
        final KonyMain activity = KonyMain.getActContext();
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
}
