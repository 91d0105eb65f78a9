/*
 * Scrolls a segment's list back to its first item and fires the top-reached event, holding
 * WidgetAutomation.lock and notifying it for a waiting thread. When the first or second item is
 * first on screen, the event fires at once. When the list is farther down, a TopScrollListener
 * fires it once the scroll goes idle. Without a top-reached handler the list is left as it is and
 * the lock is only notified.
 */
package app.ar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class TopScrollTask implements Runnable
{
    private LuaWidget widget;

    TopScrollTask(LuaWidget widget)
    {
        this.widget = widget;
    }

    @Override
    public final void run()
    {
        synchronized (WidgetAutomation.lock)
        {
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
            int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if(segment.getScrollEvents().hasTopReachedHandler())
            {
                // Position 0 is folded into 1 so both take the direct path. A first visible
                // position of 0 or 1 fires at once, and 2 or more waits for the scroll.
                if(pos == 0)
                    pos = pos +1;
            /* For case: Row is already at top, no scroll listener needed,
                but the top reached callback still needs to be invoked  */
                if(pos ==1 )
                {
                    recyclerView.smoothScrollToPosition(0);
                    segment.getScrollEvents().fireTopReached();
                    WidgetAutomation.lock.notify();
                    return;
                }

                recyclerView.addOnScrollListener(new TopScrollListener(this,segment));
                recyclerView.smoothScrollToPosition(0);
            }
            else
                WidgetAutomation.lock.notify();
        }
    }
}
