/*
 * Package-private callback reporting an int and a boolean on state change.
 */
package com.solvavo.api.ui;

interface StateCallback {
    void onStateChange(int i, boolean z);
}
