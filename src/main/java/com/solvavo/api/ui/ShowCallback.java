/*
 * Single-method callback invoked, with no arguments, when something is shown.
 */
package com.solvavo.api.ui;

public interface ShowCallback {

    void onShow();
}
