/*
 * Pairs a mode value with a scale-gesture handler and a platform detector that reports to that
 * handler. wrap() builds a new wrapper with the same mode around a per-widget copy of the handler,
 * and notifyListener() attaches the current handler to a widget.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ScaleGestureHandler;

import app.animation.FlexContainer;

public final class ScaleGestureWrapper {
    public int mode;
    public ScaleGestureHandler listener;
    public ScaleGestureDetector gestureDetector;

    ScaleGestureWrapper(int mode, ScaleGestureHandler listener) {
        this.mode = mode;
        this.listener = listener;
        // The detector uses the application context and sends its callbacks to listener.
        this.gestureDetector = new ScaleGestureDetector(KonyMain.getAppContext(), this.listener);
    }

    public final ScaleGestureWrapper wrap(FlexContainer widget) {
        ScaleGestureHandler handlerCopy = this.listener.copyForWidget(widget);
        return new ScaleGestureWrapper(this.mode, handlerCopy);
    }

    public final void notifyListener(FlexContainer widget) {
        this.listener.attach(widget);
    }
}
