/*
 * Ends a scroll of ViewGroupWrapper. On message 1 it resets the wrapper's and its owner's scroll
 * flags, then raises the owner's scroll-end event when the owner has scroll events.
 */
package app.layout;

import android.os.Handler;
import android.os.Message;

import app.animation.FlexContainer;

/** ViewGroupWrapper's scroll end: message 1 comes once the scroll changes have stopped for a tap timeout. */
final class ScrollSettleHandler extends Handler {
    private final ViewGroupWrapper scrollView;

    ScrollSettleHandler(ViewGroupWrapper scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clears both flags so the next scroll change raises onScrollStart again.
        if (msg.what == 1) {
            scrollView.scrolling = false;
            scrollView.owner.scrollStarted = false;
            // With no scroll events registered, only the two flags are cleared.
            if (scrollView.owner.getScrollEvents() != null) {
                scrollView.owner.getScrollEvents().raiseEvent(FlexContainer.onScrollEndKey);
            }
        }
    }
}
