/*
 * Wraps a GestureListener in a GestureDetector. Mode 1 uses the platform detector directly; any
 * other mode uses a ConfigurableGestureDetector set to that mode. withOptions builds a new handler
 * around the listener that the target returns for those options and keeps the same mode;
 * setListener forwards to the current target.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import app.recycler.GestureEventListener;
import app.recycler.GestureListener;

public final class GestureHandler {

    public GestureDetector detector;
    public int gestureMode;
    public GestureListener gestureTarget;

    GestureHandler(final int gestureMode, final GestureListener gestureTarget) {
        this.gestureMode = gestureMode;
        this.gestureTarget = gestureTarget;

        if (this.gestureMode == 1) {
            detector = new GestureDetector(gestureTarget);
        } else {
            ConfigurableGestureDetector modeDetector =
                new ConfigurableGestureDetector(gestureTarget);
            modeDetector.setMode(this.gestureMode);
            detector = modeDetector;
        }
    }

    public final GestureHandler withOptions(final GestureOptions options) {
        GestureListener target =
                gestureTarget.withOptions(options);
        return new GestureHandler(gestureMode, target);
    }

    public final void setListener(final GestureEventListener listener) {
        gestureTarget.setListener(listener);
    }
}
