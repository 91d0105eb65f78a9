/*
 * Holds at most one transition callback and fires it once: complete() invokes and clears it, so
 * later calls do nothing until setPending stores another. Both methods lock the instance.
 */
package com.solvavo.android;

import com.solvavo.api.ui.TransitionCallback;

final class PendingCompletion {
    final synchronized void setPending(TransitionCallback pending) {
        this.pending = pending;
    }

    final synchronized void complete() {
        if (this.pending != null) {
            pending.onTransitionComplete();
            pending = null;
        }
    }
    
    private TransitionCallback pending;
}
