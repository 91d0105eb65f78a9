package app.automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fires the segment's reached-beginning event after the scroll to the top settles, then wakes the
 * waiter.
 */
final class SegmentBeginningScrollListener extends RecyclerView.OnScrollListener {

    private SegmentBeginningTask owner;
    private SegmentContainer segment;

    SegmentBeginningScrollListener(SegmentBeginningTask owner, SegmentContainer segment) {
        this.owner = owner;
        this.segment = segment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (AutomationSync.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Raised at idle, not on every scroll step, so the event fires once per automated
                // scroll.
                segment.getScrollEvents().onReachedBeginning();
                rv.removeOnScrollListener(this);
                AutomationSync.lock.notify();
            }
        }
    }
}
