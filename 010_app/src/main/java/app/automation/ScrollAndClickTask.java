/*
 * Clicks one item of a list-like widget chosen by section and row, then reports completion to the
 * driver. The position comes from params.list: one number is a row in section 0, and two numbers
 * are section then row. A recycler-backed segment is scrolled first when the target lies outside
 * the visible range, and the click is then left to ScrollThenClickListener. A pager is switched to
 * the flat index and the click is posted to ClickChildTask after a delay. In both deferred paths
 * run returns early, so completion is reported only once, by the deferred code.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ScrollAndClickTask implements Runnable {

    private LuaTable params;
    private LuaWidget widget;
    final AutomationDriver host;


    ScrollAndClickTask(AutomationDriver driver, LuaTable table, LuaWidget widget) {
        host = driver;
        params = table;
        this.widget = widget;
    }


    public final void run() {
        Vector list = params.list;
        // Example: list {2, 5} gives section 2 and row 5, and list {5} gives section 0 and row 5.
        // The values are Doubles truncated by intValue.
        int section = 0;
        int row = 0;
        if (list.size() == 1) {
            row = ((Double) list.get(0)).intValue();
        } else {
            section = ((Double) list.get(0)).intValue();
            row = ((Double) list.get(1)).intValue();
        }
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view       = (SegmentCollectionView) widget.getViewForAutomation();
            int                firstIndex = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
            int                lastIndex  = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            // The model maps section and row to a single adapter position, which is then compared
            // with the visible window the layout manager reports.
            int                index      = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(section, row);
            if (index < firstIndex || index > lastIndex) {
                // The listener clicks once scrolling has settled
                view.addOnScrollListener(new ScrollThenClickListener(this, index));
                view.smoothScrollToPosition(index);
                return;
            }
            // The target lies within the visible range, so it is clicked at once without
            // scrolling.
            view.findViewHolderForAdapterPosition(index).itemView.performClick();
        } else if (this.widget instanceof ListWidget) {
            ListWidgetView listWidgetView = (ListWidgetView) widget.getViewForAutomation();
            // For a list widget the row is looked up by section and the cell by row index, and the
            // cell view is clicked.
            ListRow linearLayout = (ListRow) listWidgetView.getRows()
                    .get(section);
            View sub = (View) ((ListRow) listWidgetView.getRows()
                    .get(section))
                    .getCells()
                    .get(row);
            int[] parentLoc = new int[2];
            int[] childPos = new int[2];
            listWidgetView.getLocationOnScreen(parentLoc);
            sub.getLocationOnScreen(childPos);
            ((ViewGroup) linearLayout.getCells().get(row)).performClick();
        } else if (this.widget instanceof PagerWidget) {
            PagerView pagerView = (PagerView) widget.getViewForAutomation();
            PagerWidget pagerWidget = (PagerWidget) widget;
            int tabPosition;

            tabPosition = AutomationUtil.computeFlatIndex(((PagerWidget) widget)
                    .getSectionData(), section, row);

            // A flat index of -1 skips the click and reports completion at once.
            if (tabPosition != -1) {
                if (pagerView.viewPager.getCurrentItem() != tabPosition) {
                    // Passing false switches the page without smooth scrolling. A page that is
                    // already current is left as it is.
                    pagerView.viewPager.setCurrentItem(tabPosition, false);
                }

                // Give the page time to appear before clicking its content
                KonyMain.getMainHandler().postDelayed(new ClickChildTask(this, pagerWidget), 500L);
            } else {
                host.onAutomatedEventCompletion();
            }
            // Returning here skips the completion call below, because ClickChildTask or the else
            // branch reports completion instead.
            return;
        }
        // Reached after a direct click, and also for widgets of any other type, which complete
        // without any action.
        host.onAutomatedEventCompletion();
    }
}
