/*
 * When a RecyclerView scroll settles, tells the segment's event helper that the end was reached.
 * It then unregisters itself and wakes the thread waiting on ScrollWaitHelper.uiLock.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

import app.segment.RecyclerSegUI;

import automation.ScrollWaitHelper;

public final class SegmentEndScrollListener extends RecyclerView.OnScrollListener {

    private ScrollWaitHelper.RowAction owner;
    private RecyclerSegUI segment;

    public SegmentEndScrollListener(ScrollWaitHelper.RowAction owner, RecyclerSegUI segment) {
        this.owner = owner;
        this.segment = segment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (ScrollWaitHelper.uiLock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                segment.getEventHelper().onReachingEnd();
                rv.removeOnScrollListener(this);
                // notify happens inside the synchronized block on uiLock, as Java requires of a
                // notifying thread.
                ScrollWaitHelper.uiLock.notify();
            }
        }
    }

}
