/*
 * Brings the first row of a segment's list into view and fires the first-row-reached event while
 * holding WidgetAutomation.lock. An empty segment raises LuaError 204, and a row already on screen
 * fires the event at once. In any other case a ScrollStopOne listener is attached and a smooth
 * scroll starts, and run returns on that path without notifying the lock.
 */
package app.ar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class ScrollStopTaskOne implements Runnable
{
    private LuaWidget widget;

    ScrollStopTaskOne(LuaWidget widget)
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
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // Section 0, row 0 is mapped to a flat adapter position. A result of -1 means the
            // segment has no row.
            int nPos = ((SegmentWidget) widget).getRowIndexer().toFlatPosition(0, 0);

            /*
             * For case with no row available
             */
            if (nPos == -1) {
                WidgetAutomation.lock.notify();
                throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
            }

            /*
             * For case with the row already visible, no scroll required.
             * The callback is invoked directly.
             */
            if (nPos >= first && nPos <= last) {
                segment.getScrollEvents().fireFirstRowReached();
                WidgetAutomation.lock.notify();
                return;
            }

            // The listener is attached before the scroll begins so it observes the scroll from its
            // start.
            recyclerView.addOnScrollListener(new ScrollStopOne(this,segment));
            recyclerView.smoothScrollToPosition(nPos);
        }
    }
}
