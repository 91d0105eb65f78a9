/*
 * Pairs a gesture target with the detector that feeds it touch events, and picks the detector type
 * once, in the constructor. withConfig derives a new handler from the target returned by
 * copyWithConfig and keeps the same mode. setGestureCallback passes a callback to the target this
 * handler currently holds.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import automation.GestureTarget;

public final class GestureHandler {

    public GestureDetector gestureDetector;
    public int mode;
    public GestureTarget target;
    
    GestureHandler(int mode, GestureTarget target) {
        this.mode = mode;
        this.target = target;
        // Mode 1 uses the platform detector; any other mode uses the custom detector configured with that mode
        GestureDetector detector;
        if (mode == 1) {
            detector = new GestureDetector(target);
        } else {
            GestureDetectorImpl customDetector = new GestureDetectorImpl(target);
            customDetector.setMode(this.mode);
            detector = customDetector;
        }
        this.gestureDetector = detector;
    }
    
    /**
     * Returns a new handler with its own detector. This handler's fields are not reassigned, so
     * code still holding it keeps its old target and detector.
     */
    public final GestureHandler withConfig(GestureConfig config) {
        GestureTarget configuredTarget = target.copyWithConfig(config);
        return new GestureHandler(mode, configuredTarget);
    }
    
    public final void setGestureCallback(GestureTarget.GestureCallback callback) {
        target.setGestureCallback(callback);
    }
    
}
