/*
 * A one-shot scroll listener: once the RecyclerView becomes idle, it clicks the row at the stored
 * adapter position, removes itself and wakes one thread waiting on the shared UI lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

public final class ScrollIdleClick extends RecyclerView.OnScrollListener {
    private app.ar.ScrollClickTask clickHolder;
    private int position;

    public ScrollIdleClick(app.ar.ScrollClickTask click, int pos) {
        this.clickHolder = click;
        this.position = pos;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(this.position);
        // A row that is not laid out gives a null holder. No click happens then, but the waiter is
        // still woken.
        if (holder != null) {
            holder.itemView.performClick();
        }
        recycler.removeOnScrollListener(this);
		ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
