/*
 * Pre-draw hook that resizes and repositions its popup each time the observed view tree is about
 * to draw, then removes itself from the anchor's tree once the main thread's queue goes idle.
 * preDrawPending keeps more than one idle handler from being queued at once.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

final class PopupPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final KonyPopup popup;
    PopupPreDrawListener(KonyPopup widget) {
        popup = widget;
    }

    public final boolean onPreDraw() {
        popup.updateWidth();
        popup.refresh();
        if (popup.preDrawPending) return true;
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            private PopupPreDrawListener listener;

            {
                this.listener = PopupPreDrawListener.this;
            }

            public final boolean queueIdle() {
                if (listener.popup.anchorView != null) {
                    listener.popup.anchorView.getViewTreeObserver().removeOnPreDrawListener(listener.popup.preDrawListener);
                }
                listener.popup.preDrawPending = false;
                // Returning false removes this idle handler after one run.
                return false;
            }
        });
        popup.preDrawPending = true;
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
