/*
 * Resizes and repositions its popup on each pre-draw pass of the tree it is registered on, then
 * unregisters itself once the current thread's message queue goes idle. The shared preDrawPending
 * flag lets only one idle handler be queued per batch of passes; the handler clears the flag after
 * removing the listener from the anchor.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

final class PopupPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final Popup popup;

    PopupPreDrawListener(Popup popup) {
        this.popup = popup;
    }

    public final boolean onPreDraw() {
        this.popup.updateWidth();
        this.popup.refresh();
        if (this.popup.preDrawPending) {
            // Returning true lets the pending draw go ahead.
            return true;
        } else {
            // Unregisters the listener once the message queue is idle
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                private PopupPreDrawListener outer;

                {
                    this.outer = PopupPreDrawListener.this;
                }

                public final boolean queueIdle() {
                    if (this.outer.popup.anchorView != null) {
                        this.outer.popup.anchorView.getViewTreeObserver().removeOnPreDrawListener(this.outer.popup.preDrawListener);
                    }

                    this.outer.popup.preDrawPending = false;
                    // Returning false removes the idle handler after this single run.
                    return false;
                }
            });
            this.popup.preDrawPending = true;
            return true;
        }
    }
}
