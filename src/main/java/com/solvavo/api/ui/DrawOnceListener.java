/*
 * Calls the wrapped listener on a draw and then unregisters itself from the observer. On Android O
 * and later the removal is posted to the container as a RemoveDrawListenerTask instead of being
 * done inside the draw callback.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

final class DrawOnceListener implements ViewTreeObserver.OnDrawListener {

    private DrawListener listener;
    final ViewTreeObserver observer;
    private FormLayout container;

    DrawOnceListener(final FormLayout parent, final DrawListener listener,
        final ViewTreeObserver observer) {

        container = parent;
        this.listener = listener;
        this.observer = observer;
    }

    public final void onDraw() {
        listener.onDraw();

        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.O) {
            container.post(new RemoveDrawListenerTask(this, this));
        } else {
            observer.removeOnDrawListener(this);
        }
    }
}
