/*
 * Single-method listener handed one boolean value through onChanged.
 */
package com.solvavo.api.ui;

public interface BooleanCallback {
    void onChanged(boolean z);
}
