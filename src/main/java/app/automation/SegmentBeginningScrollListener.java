/*
 * When a RecyclerView scroll settles, tells the segment's event helper that the beginning was
 * reached. It then unregisters itself and wakes the thread waiting on ScrollWaitHelper.uiLock.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

import app.segment.RecyclerSegUI;

import automation.ScrollWaitHelper;

public final class SegmentBeginningScrollListener extends RecyclerView.OnScrollListener {

    private ScrollWaitHelper.RowAction owner;
    private RecyclerSegUI segment;

    public SegmentBeginningScrollListener(ScrollWaitHelper.RowAction owner, RecyclerSegUI segment) {
        this.owner = owner;
        this.segment = segment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (ScrollWaitHelper.uiLock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The event fires only once the scroll is idle, not while it is still moving
                // toward the top.
                segment.getEventHelper().onReachingBeginning();
                rv.removeOnScrollListener(this);
                ScrollWaitHelper.uiLock.notify();
            }
        }
    }
}
