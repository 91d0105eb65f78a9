package com.solvavo.api.ui;

import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewTreeObserver;

/**
 * Refreshes layout and children on every pre-draw. idleHandlerPosted keeps at most one idle
 * handler pending.
 */
final class ScrollContainer$2 implements ViewTreeObserver.OnPreDrawListener {
    final ScrollContainer outer;

    ScrollContainer$2(ScrollContainer container) {
        outer = container;
    }

    @Override
    public final boolean onPreDraw() {
        outer.updateLayout();
        outer.updateChildren();
        if (outer.idleHandlerPosted) {
            // Returning true lets the draw go ahead.
            return true;
        }
        // Detach the pre-draw listener once the message queue is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public final boolean queueIdle() {
                if (!(outer.observedView == null)) {
                    outer.observedView.getViewTreeObserver().removeOnPreDrawListener(outer.preDrawListener);
                }
                outer.idleHandlerPosted = false;
                // Returning false runs this idle handler only once.
                return false;
            }
        });
        outer.idleHandlerPosted = true;
        return true;
    }
}
