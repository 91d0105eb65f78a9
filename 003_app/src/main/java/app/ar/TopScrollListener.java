/*
 * Waits for the segment's list to stop scrolling, then fires the top-reached event, removes itself
 * and notifies WidgetAutomation.lock to release the waiting thread.
 */
package app.ar;

import androidx.recyclerview.widget.RecyclerView;

final class TopScrollListener extends RecyclerView.OnScrollListener
{
    private TopScrollTask owner;
    private SegmentWidget segment;

    TopScrollListener(TopScrollTask owner, SegmentWidget segment)
    {
        this.owner = owner;
        this.segment = segment;
    }

    public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        synchronized (WidgetAutomation.lock)
        {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                this.segment.getScrollEvents().fireTopReached();
                // Removing itself on the first idle state limits the event to one firing for each
                // listener TopScrollTask adds.
                recyclerView.removeOnScrollListener(this);
                WidgetAutomation.lock.notify();
            }
        }
    }
}
