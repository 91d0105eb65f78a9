/*
 * Recomputes the popup's width and content before each draw of its anchor's view tree, and lets
 * the draw go ahead. The popup's preDrawPending flag is set when an idle handler is queued and
 * cleared when that handler runs, so frames drawn before the queue idles queue no more handlers.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

/**
 * Refreshes layout and children on every pre-draw. preDrawPending keeps at most one idle
 * handler pending.
 */
final class PopupRefreshPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final Popup outer;

    PopupRefreshPreDrawListener(Popup container) {
        outer = container;
    }

    @Override
    public final boolean onPreDraw() {
        outer.updateWidth();
        outer.refresh();
        if (outer.preDrawPending) {
            // Returning true lets the draw go ahead.
            return true;
        }
        // Detach the pre-draw listener once the message queue is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public final boolean queueIdle() {
                // Without an anchor there is no tree to detach from, but the flag is still
                // cleared.
                if (!(outer.anchorView == null)) {
                    outer.anchorView.getViewTreeObserver().removeOnPreDrawListener(outer.preDrawListener);
                }
                outer.preDrawPending = false;
                // Returning false runs this idle handler only once.
                return false;
            }
        });
        outer.preDrawPending = true;
        return true;
    }
}
