package com.solvavo.api.ui;

/**
 * Receives the outcome of a native alert: true for the positive (or single) button, false for
 * "No" or a cancelled yes/no alert.
 */
public interface ResultListener {
    /**
     * A No and a cancel both arrive as false and cannot be told apart.
     */
    void onResult(boolean result);
}
