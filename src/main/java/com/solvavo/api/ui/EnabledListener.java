/*
 * Notified with the new value when an enabled state changes.
 */
package com.solvavo.api.ui;

public interface EnabledListener {

    void onEnabledChanged(final boolean flag);
}
