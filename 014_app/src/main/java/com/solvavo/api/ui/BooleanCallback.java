/*
 * Callback contract that receives a single on/off state when something is toggled.
 */
package com.solvavo.api.ui;

public interface BooleanCallback {
    void onToggle(boolean state);
}
