package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * Reports a cancelled alert (back key, or dismiss(false)): a yes/no alert (icon type 2) gives
 * false, a single-button alert counts as its button and gives true.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    private final AlertDialogWrapper dialog;

    CancelListener(AlertDialogWrapper dialog) {
        this.dialog = dialog;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (dialog.resultListener != null) {
            // With no result listener, a cancel reports nothing.
            dialog.resultListener.onResult(dialog.iconType != 2);
        }
    }
}
