package app.ar;

import android.view.ViewGroup;

import android.support.v7.widget.LinearLayoutManager;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import app.segment.SegAdapterBase;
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

/**
 * Finds the widget of a segment row (its template clone) and stores it in result[0], which the
 * thread woken by the notify reads. result must have at least one element.
 */
public final class ScrollCaptureTask implements Runnable
{
    public final Object[] result;
    private LuaTable table;
    private LuaWidget widget;

    public ScrollCaptureTask(LuaTable table, LuaWidget widget, Object[] result)
    {
        this.table = table;
        this.widget = widget;
        this.result = result;
    }

    @Override
    public final void run()
    {
        synchronized (ScrollWaitHelper.uiLock)
        {
            // The table holds Lua numbers as Double. One entry is a row in section 0; two entries
            // are section, then row. {3} gives section 0, row 3, and {2, 5} gives section 2, row
            // 5. Fractions are truncated.
            Vector list = this.table.list;
            int sectionIndex = 0;
            int rowIndex = 0;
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
                    int nPos = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(sectionIndex, rowIndex);

                    /*
                     * For case with rowIndex > available rows
                     */
                    if (nPos == -1) {
                        ScrollWaitHelper.uiLock.notify();
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }

                    /*
                     * For case with rowIndex <= available rows and row is already visible, no scroll required but result is to be returned
                     * Result is returned directly.
                     */
                    if (nPos >= first && nPos <= last) {
                        // The visible range is inclusive at both ends, so the row's holder is read
                        // here without scrolling.
                        final SegAdapterBase.RowHolder holder = (SegAdapterBase.RowHolder) recyclerView.findViewHolderForAdapterPosition(nPos);
                        this.result[0] = holder.templateWidget;
                        ScrollWaitHelper.uiLock.notify();
                        return;
                    }

                    // No row is laid out (the list is hidden or has no size), so it can't scroll and
                    // no idle state would come: the row has no view, and result[0] stays empty.
                    if (first == -1) {
                        ScrollWaitHelper.uiLock.notify();
                        return;
                    }

                    // Added before the scroll starts. It fills result[0] and notifies once
                    // scrolling goes idle.
                    recyclerView.addOnScrollListener(new automation.ScrollIdleCapture(this, recyclerView, nPos));
                    recyclerView.smoothScrollToPosition(nPos);

                } else if (widget.getViewForAutomation() instanceof SegmentLayout) {
                    // The table view: an out-of-range section or row leaves result[0] untouched,
                    // but the lock is still notified.
                    SegmentLayout segmentUi1View = (SegmentLayout) widget.getViewForAutomation();
                    if (segmentUi1View.getSectionViews().size() > sectionIndex) {
                        SegmentSection dataWidgetList = (SegmentSection) segmentUi1View.getSectionViews().get(sectionIndex);
                        if (dataWidgetList.getRowViews().size() > rowIndex) {
                            result[0] = ((ViewGroup) dataWidgetList.getRowViews().get(rowIndex)).getChildAt(0).getTag();
                        }
                    }
                    ScrollWaitHelper.uiLock.notify();
                } else if (widget instanceof SegmentModel) {
                    final SegPageIndicator pager = (SegPageIndicator) widget.getViewForAutomation();
                    final SegmentModel segment = (SegmentModel) widget;
                    final int nFlatPos = ((SegmentModel) widget).getFlatIndex(sectionIndex, rowIndex);

                    if (nFlatPos != -1) {
                        if (pager.pager.getCurrentItem() != nFlatPos) {
                            // The scroll is skipped when the pager already shows that page. The
                            // delayed read below runs either way.
                            pager.scrollToPosition(nFlatPos);
                        }

                        // give the pager time to settle before reading the shown page
                        KonyMain.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (ScrollWaitHelper.uiLock) {
                                    // The shown page's first child is the row's view, tagged
                                    // with the row's widget.
                                    final Object tag = ((ViewGroup) segment.getShownPage()).getChildAt(0).getTag();
                                    result[0] = tag;
                                    ScrollWaitHelper.uiLock.notify();
                                }
                            }
                                                           }

                                , 500);
                    } else {
                        ScrollWaitHelper.uiLock.notify();
                        throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
                    }
                }
                else
                {
                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
                    ScrollWaitHelper.uiLock.notify();
                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                }
            }
            else
            {
                ScrollWaitHelper.uiLock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
        }
    }
}
