package com.solvavo.api.ui;

import android.app.ProgressDialog;

import com.solvavo.android.KonyMain;

/**
 * The app's one blocking progress indicator (a non-cancelable progress dialog with a message).
 */
public final class LoadingIndicator {
    private static LoadingIndicator instance;
    private String message = "";
    private ProgressDialog dialog;

    private LoadingIndicator() {
    }

    /**
     * Synchronized, so concurrent first calls make only one instance.
     */
    public static synchronized LoadingIndicator getInstance() {
        if (instance == null) {
            instance = new LoadingIndicator();
        }
        return instance;
    }

    public void setMessage(String message) {
        // A null message is stored as empty text, and the open dialog follows it at once.
        this.message = message == null ? "" : message;
        if (dialog != null) {
            dialog.setMessage(this.message);
        }
    }

    /** Shows the indicator over the current activity; does nothing without one or when shown. */
    public void show() {
        KonyMain activity = KonyMain.getActContext();
        // A dialog that is not showing any more is replaced by a new one on the current activity.
        if (activity == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new ProgressDialog(activity);
        // Not cancelable, so back or an outside tap does not close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // The field is cleared so the next show builds a fresh dialog.
            dialog = null;
        }
    }
}
