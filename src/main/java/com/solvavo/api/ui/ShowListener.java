/*
 * Callback that KonyBottomSheetDialog calls through OnShowHandler once the dialog is shown.
 */
package com.solvavo.api.ui;

public interface ShowListener {
    void onShow();
}
