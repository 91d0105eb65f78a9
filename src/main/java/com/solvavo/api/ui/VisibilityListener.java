/*
 * Notified with a boolean flag when visibility changes.
 */
package com.solvavo.api.ui;

public interface VisibilityListener {

    void onVisibilityChanged(final boolean flag);
}
