/*
 * Brings one row of a list-like widget into view without clicking or reading it, holding
 * WidgetActions.lock throughout. A segmented recycler widget notifies at once if the row is
 * already visible; otherwise an inline listener notifies once a smooth scroll goes idle. A grouped
 * widget asks its view to scroll to the row view, and a pager widget moves to the flattened page
 * index. Only the recycler scroll defers the notify; the grouped and pager paths notify before run
 * returns.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ScrollIntoViewTask implements Runnable {
    private LuaWidget widget;
    private LuaTable table;

    ScrollIntoViewTask(LuaTable table, LuaWidget widget) {
        this.table = table;
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            int rowIndex;
            int sectionIndex = 0;

            Vector targetRowCoordinates = table.list;
            // {3} targets row 3 of section 0, and {2, 5} targets row 5 of section 2.
            if (targetRowCoordinates.size() == 1) {
                rowIndex = ((Double) targetRowCoordinates.get(0)).intValue();
            } else {
                sectionIndex = ((Double) targetRowCoordinates.get(0)).intValue();
                rowIndex = ((Double) targetRowCoordinates.get(1)).intValue();
            }

            if (widget instanceof RecyclerSegUI) {
                SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                int targetPosition = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(sectionIndex, rowIndex);

                // With rows 4 to 9 visible, target 7 needs no scroll and notifies now.
                if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    WidgetActions.lock.notify();
                } else {
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            synchronized (WidgetActions.lock) {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // The listener removes itself on the first idle state, so it
                                    // fires once for this scroll.
                                    recyclerView.removeOnScrollListener(this);
                                    WidgetActions.lock.notify();
                                }
                            }
                        }
                    });
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else if (widget instanceof GroupedWidget) {
                ExpandableWidget listView = (ExpandableWidget) widget.getViewForAutomation();

                ExpandableWidget.Group group = (ExpandableWidget.Group) listView.getGroups().get(sectionIndex);
                View view = (View) group.getRowViews().get(rowIndex);

                int[] listViewLoc = new int[2];
                int[] tempViewLoc = new int[2];

                listView.getLocationOnScreen(listViewLoc);
                view.getLocationOnScreen(tempViewLoc);

                ((ExpandableWidget.RowScroller) widget.getViewForAutomation()).scrollToRow(view);
                // scrollToRow is called on the automation view cast to
                // ExpandableWidget.RowScroller, and the notify follows straight after it returns.
                WidgetActions.lock.notify();
            } else if (widget instanceof PagerWidget) {
                PagerView pagerView = (PagerView) widget.getViewForAutomation();
                final PagerWidget pagerWidget = (PagerWidget) widget;

                int targetPosition = ArgumentParser.computeFlatIndex(pagerWidget.getSections(), sectionIndex, rowIndex);
                if(targetPosition != -1) {
                    if (pagerView.viewPager.getCurrentItem() != targetPosition) {
                        pagerView.scrollToPosition(targetPosition);
                        // onPageSelected is called by hand with the same index after the scroll,
                        // so the page listener sees this move as well.
                        pagerView.getPageListener().onPageSelected(targetPosition);
                    }
                }

                // Reached whether or not the page moved: an index of -1, or a page that is already
                // current, skips the scroll.
                WidgetActions.lock.notify();
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
