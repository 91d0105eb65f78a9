package com.solvavo.api.ui;

/**
 * Listener for a result with a success flag and payload.
 */
public interface ResultCallback {
    void onResult(boolean z, Object obj);
}
