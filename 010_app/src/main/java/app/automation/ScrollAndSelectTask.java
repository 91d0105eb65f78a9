/*
 * Selects an item of a list-like widget by section and row and reports completion to the driver.
 * The position is parsed as in ScrollAndClickTask: one number is a row in section 0, and two
 * numbers are section then row. For a recycler-backed segment the target is only scrolled into
 * view, and ScrollThenSelectListener reports completion once scrolling stops. A list widget's cell
 * is handed to its view's clickItemView, and a pager is moved to the flat index with its page
 * indicator updated. Every path except the scroll reports completion at the end of run.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import app.recycler.SegmentCollectionView;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ScrollAndSelectTask implements Runnable {

    private LuaTable params;
    private LuaWidget widget;
    final AutomationDriver host;


    ScrollAndSelectTask(AutomationDriver driver, LuaTable table, LuaWidget widget) {
        host = driver;
        params = table;
        this.widget = widget;
    }


    public final void run() {
        Vector list = params.list;
        int section = 0;
        int row = 0;
        if (list.size() == 1) {
            row = ((Double) list.get(0)).intValue();
        } else {
            section = ((Double) list.get(0)).intValue();
            row = ((Double) list.get(1)).intValue();
        }
        if (this.widget instanceof RecyclerSegUI) {
            SegmentCollectionView view = (SegmentCollectionView) widget.getViewForAutomation();
            int                firstIndex = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
            int                lastIndex  = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            int                index      = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(section, row);
            // When the target is out of range, scrolling starts and run returns, leaving
            // completion to the listener. When it is in range, nothing is done and completion is
            // reported below.
            if (index < firstIndex || index > lastIndex) {
                view.addOnScrollListener(new ScrollThenSelectListener(this));
                view.smoothScrollToPosition(index);
                return;
            }
        } else if (this.widget instanceof ListWidget) {
            ListWidgetView listWidgetView = (ListWidgetView) widget.getViewForAutomation();
            ListRow linearLayout = (ListRow) listWidgetView.getRows()
                    .get(section);
            View sub = (View) linearLayout
                    .getCells()
                    .get(row);
            int[] parentLoc = new int[2];
            int[] childPos = new int[2];
            listWidgetView.getLocationOnScreen(parentLoc);
            sub.getLocationOnScreen(childPos);
            // The same automation view is used as a ViewClicker, which receives the cell view.
            ViewClicker viewClicker = (ViewClicker) widget.getViewForAutomation();
            viewClicker.clickItemView(sub);
        } else if (this.widget instanceof PagerWidget) {

            PagerView pagerView = (PagerView) widget.getViewForAutomation();
            int tabPosition;
            tabPosition = AutomationUtil.computeFlatIndex(((PagerWidget) widget).getSectionData(), section, row);
            // A flat index of -1 leaves the pager untouched. Otherwise the scroll and the
            // indicator update happen only when the page differs.
            if (tabPosition != -1) {
                if (pagerView.viewPager.getCurrentItem() != tabPosition) {
                    pagerView.scrollToPosition(tabPosition);
                    pagerView.getPageIndicator()
                            .setSelectedPage(tabPosition);
                }

            }
        }
        host.onAutomatedEventCompletion();
    }
}
