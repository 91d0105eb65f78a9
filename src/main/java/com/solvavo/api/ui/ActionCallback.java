/*
 * Single-method callback invoked, with no arguments, to handle an action.
 */
package com.solvavo.api.ui;

public interface ActionCallback {

    void onAction();
}
