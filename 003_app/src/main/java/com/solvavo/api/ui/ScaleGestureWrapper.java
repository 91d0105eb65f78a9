/*
 * Pairs a mode value with a pinch handler and a ScaleGestureDetector, built on the application
 * context, that sends scale events to that handler. copyWith makes a new wrapper with the same
 * mode and a handler copied for another container, so that wrapper has its own detector.
 * addListener passes a data provider to the handler.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PinchGestureHandler;

public final class ScaleGestureWrapper {
    public int mode;
    public PinchGestureHandler listener;
    public ScaleGestureDetector gestureDetector;

    ScaleGestureWrapper(int mode, PinchGestureHandler listener) {
        this.mode = mode;
        this.listener = listener;
        this.gestureDetector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
    }

    public final ScaleGestureWrapper copyWith( ContainerWidget container) {
        PinchGestureHandler listener = this.listener.copyForWidget(container);
        return new ScaleGestureWrapper(mode, listener);
    }

    public final void addListener(PinchGestureHandler.DataProvider dataProvider) {
        this.listener.setDataProvider(dataProvider);
    }
}
