/*
 * Scrolls a segment's list to its last item and fires the bottom-reached event, holding
 * WidgetAutomation.lock and notifying it so a waiting thread resumes. When the list is already at
 * or next to the bottom, the event fires at once. Otherwise a BottomScrollListener fires it and
 * notifies when the scroll goes idle. Without a bottom-reached handler nothing scrolls and the
 * lock is only notified.
 */
package app.ar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class BottomScrollTask implements Runnable
{
    private LuaWidget widget;

    BottomScrollTask(LuaWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public final void run()
    {
        synchronized (WidgetAutomation.lock)
        {
            // intern() lets == compare the type against the literal as a string, because string
            // literals are interned.
            if (!(widget != null && widget.getType().intern() == "SegmentUI2" && widget instanceof SegmentWidget))
            {
                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the " +
                                                            "widgetpath doesnot comply with the API being used.");
            }

            final SegmentRecyclerView recyclerView = (SegmentRecyclerView) widget.getViewForAutomation();
            final SegmentWidget segment = (SegmentWidget) widget;
            int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int n = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
            int nTot = n-1;
            boolean isCalled = segment.getScrollEvents().hasBottomReachedHandler();
            if(isCalled)
            {
                // The last index is folded into the second-to-last so that both take the direct
                // path below. With n = 10, a last visible position of 9 or 8 both become 8, while
                // 5 waits for the listener.
                if(pos == nTot)
                    pos=pos-1;

                /* For case: Row is already at bottom, no scroll listener needed,
                   but the bottom reached callback still needs to be invoked  */
                if(pos == nTot - 1)
                {
                    recyclerView.smoothScrollToPosition(n - 1);
                    segment.getScrollEvents().fireBottomReached();
                    WidgetAutomation.lock.notify();
                    return;
                }

                // The listener is added before the scroll starts so its idle state is not missed.
                // This path returns without notifying and leaves that to the listener.
                recyclerView.addOnScrollListener(new BottomScrollListener(this,segment));
                recyclerView.smoothScrollToPosition(n-1);
            }
            else
                WidgetAutomation.lock.notify();
        }
    }
}
