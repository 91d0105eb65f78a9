package app.automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fires the segment's reached-end event after the scroll to the bottom settles, then wakes the
 * waiter.
 */
final class SegmentEndScrollListener extends RecyclerView.OnScrollListener {

    private SegmentEndTask owner;
    private SegmentContainer segment;

    SegmentEndScrollListener(SegmentEndTask owner, SegmentContainer segment) {
        this.owner = owner;
        this.segment = segment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (AutomationSync.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Raised once, at idle, before the listener detaches.
                segment.getScrollEvents().onReachedEnd();
                rv.removeOnScrollListener(this);
                AutomationSync.lock.notify();
            }
        }
    }

}
