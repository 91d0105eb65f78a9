package com.solvavo.api.ui;

/**
 * Told once the form transition that was waiting has finished (both enter and exit animations).
 */
public interface TransitionCallback {
    /**
     * This is called only after both the enter and the exit animation have ended.
     */
    void onTransitionComplete();
}
