/*
 * Pairs a platform ScaleGestureDetector with the ScaleGestureBinding that receives its callbacks,
 * plus a mode value.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

import automation.ScaleGestureBinding;

public final class ScaleGestureWrapper {
    public int mode;
    public ScaleGestureBinding scaleListener;
    public ScaleGestureDetector scaleDetector;

    ScaleGestureWrapper(int mode, ScaleGestureBinding scaleWrapperBinding) {
        this.mode = mode;
        this.scaleListener = scaleWrapperBinding;
        this.scaleDetector = new ScaleGestureDetector(KonyMain.getAppContext(),
                scaleWrapperBinding);
    }

    /**
     * Keeps the mode and builds a new wrapper, with a fresh detector, around the binding returned
     * by withConfig.
     */
    public final ScaleGestureWrapper withGestureListener(GestureConfig gestureConfig) {
        ScaleGestureBinding newScaleListener = scaleListener.withConfig(gestureConfig);
        return new ScaleGestureWrapper(this.mode, newScaleListener);
    }

    public final void addCallback(ScaleGestureBinding.Callback scaleGestureCallback) {
        scaleListener.addCallback(scaleGestureCallback);
    }
}
