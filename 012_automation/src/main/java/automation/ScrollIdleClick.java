package automation;

import android.support.v7.widget.RecyclerView;

/**
 * One-shot listener that clicks the row at the given adapter position once scrolling has stopped,
 * then releases the waiter.
 */
final class ScrollIdleClick extends RecyclerView.OnScrollListener {
    private ScrollWaitHelper.RowAction clickHolder;
    private int position;

    ScrollIdleClick(ScrollWaitHelper.RowAction click, int pos) {
        this.clickHolder = click;
        this.position = pos;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        recycler.findViewHolderForAdapterPosition(this.position).itemView.performClick();
        // Removing itself keeps a later idle event from clicking again or notifying a waiter that
        // has already moved on.
        recycler.removeOnScrollListener(this);
		ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
