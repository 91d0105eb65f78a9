/*
 * Posted runnable that removes a draw listener from the observer held by a DrawOnceListener, so
 * the removal runs outside the draw callback.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

final class RemoveDrawListenerTask implements Runnable {

    private ViewTreeObserver.OnDrawListener listener;
    private DrawOnceListener parent;

    RemoveDrawListenerTask(final DrawOnceListener parent,
        final ViewTreeObserver.OnDrawListener listener) {

        this.parent = parent;
        this.listener = listener;
    }

    public final void run() {
        parent.observer.removeOnDrawListener(listener);
    }
}
