/*
 * Waits for the segment's list to stop scrolling, then fires the bottom-reached event, detaches
 * itself and wakes the thread waiting on WidgetAutomation.lock.
 */
package app.ar;

import androidx.recyclerview.widget.RecyclerView;

final class BottomScrollListener extends RecyclerView.OnScrollListener
{
    private BottomScrollTask owner;
    private SegmentWidget segment;

    BottomScrollListener(BottomScrollTask owner, SegmentWidget segment)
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
                this.segment.getScrollEvents().fireBottomReached();
                // Detaching on the first idle state makes the event fire once, so later scrolls of
                // the same list are not reported by this listener.
                recyclerView.removeOnScrollListener(this);
                WidgetAutomation.lock.notify();
            }
        }
    }
}
