/*
 * Brings the segment's end row, as given by its row indexer, into view and fires the
 * end-row-reached event while holding WidgetAutomation.lock. A row already between the first and
 * last visible positions fires at once and notifies. Otherwise a ScrollStopTwo listener is
 * attached, a smooth scroll toward the row starts, and run returns without notifying.
 */
package app.ar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

final class ScrollStopTaskTwo implements Runnable
{
    private LuaWidget widget;

    ScrollStopTaskTwo(LuaWidget widget)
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
            int nPos = segment.getRowIndexer().getEndPosition();
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();



            // Both bounds are inclusive. With first = 3 and last = 8, an end position of 8 counts
            // as shown and no scroll happens.
            if (nPos >= first && nPos <= last) {
                segment.getScrollEvents().fireEndRowReached();
                WidgetAutomation.lock.notify();
                return;
            }

            recyclerView.addOnScrollListener(new ScrollStopTwo(this,segment));
            recyclerView.smoothScrollToPosition(nPos);
        }

    }
}
