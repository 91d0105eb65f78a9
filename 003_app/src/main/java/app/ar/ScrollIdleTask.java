package app.ar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Brings a segment row into view and notifies only once scrolling has stopped. Nothing is clicked
 * or read.
 */
final class ScrollIdleTask implements Runnable
{
    private LuaTable table;
    private LuaWidget widget;

    ScrollIdleTask(LuaTable table, LuaWidget widget)
    {
        this.table = table;
        this.widget = widget;
    }

    @Override
    public final void run()
    {
        synchronized (WidgetAutomation.lock)
        {
            // One Double entry is a row in section 0; two are section, then row. {0, 7} gives
            // section 0, row 7, truncated to int.
            Vector list = this.table.list;
            int sectionIndex = 0;
            int rowIndex = 0;
            if(list.size()==1)
                rowIndex = (int) ((double) ((Double) list.get(0)));
            else
            {
                sectionIndex = (int) ((double) ((Double) list.get(0)));
                rowIndex = (int) ((double) ((Double) list.get(1)));
            }


            if (widget != null && widget.getType().intern() == "SegmentUI2")
            {
                if (widget instanceof SegmentWidget)
                {
                    final SegmentRecyclerView recyclerView = (SegmentRecyclerView) widget.getViewForAutomation();
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int last  = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int nPos = ((SegmentWidget)widget).getRowIndexer().toFlatPosition(sectionIndex,rowIndex);
                    /*
                     * For case with rowIndex > available rows
                     */
                    if(nPos==-1)
                    {
                        throw new LuaError(204,"Jasmine Exception","The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }

                    /*
                     * For case with rowIndex <= available rows and row is already visible, no scroll required.
                     */
                    if(nPos>=first && nPos<=last)
                    {
                        // The visible range is inclusive at both ends, so no scroll and no
                        // listener are needed.
                        WidgetAutomation.lock.notify();
                        return;
                    }

                    // The waiter is given only this task, not the position. It is added before
                    // scrolling so the idle state is not missed.
                    recyclerView.addOnScrollListener(new ScrollIdleWaiter(this));
                    recyclerView.smoothScrollToPosition(nPos);

                }
                else if (widget instanceof SegmentDataWidget){
                    final PagerView pager = (PagerView) widget.getViewForAutomation();
                    final int nFlatPos =  AutomationUtil.getFlatIndex(((SegmentDataWidget)widget).getSectionData(),sectionIndex,rowIndex);

                    if(nFlatPos != -1)
                    {
                        if(pager.viewPager.getCurrentItem() != nFlatPos)
                        {
                            pager.scrollToPosition(nFlatPos);
                        }
                    }
                    // For the pager the caller is woken right after the scroll request, without
                    // waiting for it to settle. A -1 flat index skips the scroll but still
                    // notifies.
                    WidgetAutomation.lock.notify();

                }
                else {
                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
                    WidgetAutomation.lock.notify();
                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
            }
        }
    }
}
