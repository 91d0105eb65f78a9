package com.solvavo.api.ui;

/**
 * Listener for a state code paired with a flag.
 */
interface StateCallback {
    void onStateChanged(int i, boolean z);
}
