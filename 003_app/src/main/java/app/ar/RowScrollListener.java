/*
 * Waits for a segment list's scroll to stop, then stores the view of the row at the given adapter
 * position in the owning task's result[0]. It then detaches itself and notifies
 * WidgetAutomation.lock so the waiting thread can read that view.
 */
package app.ar;

import androidx.recyclerview.widget.RecyclerView;

final class RowScrollListener extends RecyclerView.OnScrollListener
{
    private SegmentRecyclerView recyclerView;
    private ScrollCaptureTask owner;
    private int position;

    RowScrollListener(ScrollCaptureTask owner, SegmentRecyclerView recyclerView, int nPos)
    {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.position = nPos;
    }

    public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        synchronized (WidgetAutomation.lock)
        {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                // The holder is read only at idle, after the smooth scroll toward this position
                // has stopped.
                final ItemViewHolders.ItemHolder holder = (ItemViewHolders.ItemHolder) this.recyclerView.findViewHolderForAdapterPosition(this.position);
                this.owner.result[0] = holder.rowView;
                recyclerView.removeOnScrollListener(this);
                WidgetAutomation.lock.notify();
            }
        }
    }
}
