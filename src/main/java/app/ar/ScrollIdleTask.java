/*
 * Scrolls a segment widget until a given row is on screen, without clicking it, while holding
 * ScrollWaitHelper.uiLock for a waiting thread. Row parsing and the split into recycler, table
 * layout and paged kinds follow ScrollClickTask. On the recycler path, a row off screen starts a
 * smooth scroll with a ScrollIdleRelease attached, and run returns without notifying. The other
 * branches notify before returning or throwing.
 */
package app.ar;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import automation.ScrollWaitHelper;
import ui.flex.SegPageIndicator;
import ui.flex.SegmentLayout;
import ui.flex.SegmentSection;
import ui.flex.SegmentModel;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollIdleTask implements Runnable
{
    private LuaTable table;
    private LuaWidget widget;

    public ScrollIdleTask(LuaTable table, LuaWidget widget)
    {
        this.table = table;
        this.widget = widget;
    }

    @Override
    public final void run()
    {
        synchronized (ScrollWaitHelper.uiLock)
        {
            Vector list = this.table.list;
            int sectionIndex = 0;
            int rowIndex = 0;
            // A single number is the row in section 0. Otherwise the first two numbers are section
            // and row, truncated from Double, so {0.0, 5.0} is section 0, row 5.
            if(list.size()==1)
                rowIndex = (int) ((double) ((Double) list.get(0)));
            else
            {
                sectionIndex = (int) ((double) ((Double) list.get(0)));
                rowIndex = (int) ((double) ((Double) list.get(1)));
            }


            if (widget != null && widget.getType().intern() == "SegmentUI2")
            {
                if (widget instanceof RecyclerSegUI)
                {
                    final SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    int last  = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // A result of -1 from the model means the section and row pair lies outside
                    // the segment's rows.
                    int nPos = ((RecyclerSegUI)widget).getSegmentModel().toAdapterPosition(sectionIndex,rowIndex);
                    /*
                     * For case with rowIndex > available rows
                     */
                    if(nPos==-1)
                    {
                        ScrollWaitHelper.uiLock.notify();
                        throw new LuaError(204,"Jasmine Exception","The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }

                    /*
                     * For case with rowIndex <= available rows and row is already visible, no scroll required.
                     */
                    if(nPos>=first && nPos<=last)
                    {
                        // The bounds are inclusive. With first = 4 and last = 9, a target of 4 or
                        // 9 needs no scroll and returns at once.
                        ScrollWaitHelper.uiLock.notify();
                        return;
                    }

                    // The listener is attached before the scroll so no state change is missed. The
                    // lock is still not notified when run returns.
                    recyclerView.addOnScrollListener(new automation.ScrollIdleRelease(this));
                    recyclerView.smoothScrollToPosition(nPos);

                }
                else if (widget.getViewForAutomation() instanceof SegmentLayout) {
                    // The table view: the container holding the table scrolls until the row is
                    // shown, at once, so the notify follows right away.
                    SegmentLayout segmentUi1View = (SegmentLayout) widget.getViewForAutomation();
                    try {
                        // A bad section or row index throws IndexOutOfBoundsException here, which
                        // becomes LuaError 204. The finally block still notifies.
                        final SegmentSection dataWidgetView = (SegmentSection) segmentUi1View.getSectionViews().get(sectionIndex);
                        View dataWidgetChild = (View) dataWidgetView.getRowViews().get(rowIndex);
                        segmentUi1View.scrollToRow(dataWidgetChild);
                    } catch (IndexOutOfBoundsException e) {
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    } finally {
                        ScrollWaitHelper.uiLock.notify();
                    }
                }
                else if (widget instanceof SegmentModel){
                    final SegPageIndicator pager = (SegPageIndicator) widget.getViewForAutomation();
                    final int nFlatPos =  ((SegmentModel)widget).getFlatIndex(sectionIndex,rowIndex);

                    // Unlike in ScrollClickTask, an out-of-range pair gives -1 and raises no
                    // error. The pager stays where it is and the lock is notified below.
                    if(nFlatPos != -1)
                    {
                        if(pager.pager.getCurrentItem() != nFlatPos)
                        {
                            // scrollToPosition is called only when the target differs from the
                            // current page, and nothing here waits for the pager to settle.
                            pager.scrollToPosition(nFlatPos);
                        }
                    }
                    ScrollWaitHelper.uiLock.notify();

                }
                else {
                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
                    ScrollWaitHelper.uiLock.notify();
                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
            }
            else
            {
                // A null widget, or a type other than SegmentUI2, is only notified and raises no
                // LuaError, so the waiting thread resumes without an error.
                ScrollWaitHelper.uiLock.notify();
            }
        }
    }
}
