/*
 * Clicks a row of a segment widget, first bringing it into view, while holding
 * ScrollWaitHelper.uiLock, which a waiting thread is blocked on. The row comes from a Lua table of
 * one or two numbers, and the widget's kind then picks a path: a recycler-based segment, a table
 * layout or a paged segment. On the recycler scroll path, run returns with the scroll running and
 * a ScrollIdleClick attached. On the pager path, a delayed runnable clicks and notifies. The other
 * branches notify before returning or throwing.
 */
package app.ar;

import android.view.ViewGroup;

import android.support.v7.widget.LinearLayoutManager;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import automation.ScrollWaitHelper;
import ui.flex.SegPageIndicator;
import ui.flex.SegmentLayout;
import ui.flex.SegmentSection;
import ui.flex.SegmentModel;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ScrollClickTask implements Runnable
{
    private LuaTable table;
    private LuaWidget widget;

    public ScrollClickTask(LuaTable table, LuaWidget widget)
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
            // One number is a row in section 0, and two numbers are section then row. Values
            // arrive as Doubles and are truncated, so {2.0} gives section 0, row 2, and {1.0, 3.0}
            // gives section 1, row 3.
            if (list.size() == 1)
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
                    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // Section and row are mapped to the recycler's flat adapter position. A result
                    // of -1 means the pair is out of range.
                    int nPos = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(sectionIndex, rowIndex);

                    /*
                     * For case with rowIndex > available rows
                     */
                    if (nPos == -1) {
                        ScrollWaitHelper.uiLock.notify();
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }

                    /*
                     * For case with rowIndex <= available rows and row is already visible, no scroll required.
                     * The row is clicked directly.
                     */
                    if (nPos >= first && nPos <= last) {

                        // A visible row already has a view holder at that position, so its item
                        // view can be clicked without scrolling.
                        recyclerView.findViewHolderForAdapterPosition(nPos).itemView.performClick();
                        ScrollWaitHelper.uiLock.notify();
                        return;
                    }

                    // The listener gets this task and the target position and is attached before
                    // the scroll starts. run returns here with the lock not yet notified.
                    recyclerView.addOnScrollListener(new automation.ScrollIdleClick(this, nPos));
                    recyclerView.smoothScrollToPosition(nPos);

                } else if (widget.getViewForAutomation() instanceof SegmentLayout) {
                    // The table view: the row's view in its section is clicked.
                    try {
                        SegmentLayout segmentUi1View = (SegmentLayout) widget.getViewForAutomation();
                        final SegmentSection dataWidgetView = (SegmentSection) segmentUi1View.getSectionViews().get(sectionIndex);
                        ((ViewGroup) dataWidgetView.getRowViews().get(rowIndex)).performClick();
                    } catch (IndexOutOfBoundsException e) {
                        // An index past the sections or rows is reported as LuaError 204. The
                        // finally block notifies in both the success case and the error case.
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    } finally {
                        ScrollWaitHelper.uiLock.notify();
                    }
                } else if (widget instanceof SegmentModel) {

                    final SegPageIndicator pager = (SegPageIndicator) widget.getViewForAutomation();
                    final SegmentModel segment = (SegmentModel) widget;
                    final int nFlatPos = ((SegmentModel) widget).getFlatIndex(sectionIndex, rowIndex);

                    if (nFlatPos != -1) {
                        if (pager.pager.getCurrentItem() != nFlatPos) {
                            // The page switches without animation, and the current page is left
                            // alone when it is already the target.
                            pager.pager.setCurrentItem(nFlatPos, false);
                        }
                        // give the pager time to settle before clicking the shown page
                        KonyMain.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clicks the first child (the row's view) of the page now shown.
                                synchronized (ScrollWaitHelper.uiLock) {
                                    ((ViewGroup) segment.getShownPage()).getChildAt(0).performClick();
                                    // This notify, made 500 ms after posting, is what releases the
                                    // waiting thread on the pager path. run itself returns without
                                    // notifying.
                                    ScrollWaitHelper.uiLock.notify();
                                }
                            }

                        }, 500);
                    } else {
                        ScrollWaitHelper.uiLock.notify();
                        // A section and row outside the paged segment give -1, which leads to
                        // LuaError 204 after the notify.
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }
                }
                else
                {
                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
                    ScrollWaitHelper.uiLock.notify();
                    // This branch is reached for a SegmentUI2 whose widget and view match none of
                    // the three supported kinds.
                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
            }
            else
            {
                ScrollWaitHelper.uiLock.notify();
                // A null widget, or a widget of any other type, gets the same 208 error.
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
        }
    }

}
