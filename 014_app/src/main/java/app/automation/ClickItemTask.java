/*
 * Clicks one row of a list-like widget, given by a LuaTable of section and row numbers, while
 * holding WidgetActions.lock. A segmented recycler widget is clicked at once if the row is on
 * screen, else after a smooth scroll through ClickItemListener. A grouped widget clicks the row
 * view directly. A pager widget jumps to the flattened page index and clicks after a 500 ms delay.
 * Each path ends in one notify on the lock, made in run itself or in the listener or delayed
 * runnable that finishes the job.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ClickItemTask implements Runnable {
    private LuaWidget widget;
    private LuaTable table;

    ClickItemTask(LuaTable table, LuaWidget widget) {
        this.table = table;
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            int rowIndex;
            int sectionIndex = 0;

            // One number is a row in section 0, and two are section then row: {3} gives row 3 of
            // section 0, {2, 5} gives row 5 of section 2. Entries must be Double and are
            // truncated, and any past the second are ignored.
            Vector targetRowCoordinates = table.list;
            if (targetRowCoordinates.size() == 1) {
                rowIndex = ((Double) targetRowCoordinates.get(0)).intValue();
            } else {
                sectionIndex = ((Double) targetRowCoordinates.get(0)).intValue();
                rowIndex = ((Double) targetRowCoordinates.get(1)).intValue();
            }

            if (widget instanceof RecyclerSegUI) {
                SegmentCollectionView recyclerHost = (SegmentCollectionView) widget.getViewForAutomation();

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerHost.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // The segment model flattens section and row into one adapter position, the unit
                // the layout manager's visible range is measured in.
                int targetPosition = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(sectionIndex, rowIndex);

                // Example: with rows 4 to 9 on screen, target 7 is clicked now and target 15 takes
                // the scroll path.
                if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    recyclerHost.findViewHolderForAdapterPosition(targetPosition).itemView.performClick();
                    WidgetActions.lock.notify();
                } else {
                    // The listener is added before the scroll starts so the idle state that ends
                    // it is not missed; run returns without notify, and the listener notifies
                    // later.
                    recyclerHost.addOnScrollListener(new ClickItemListener(ClickItemTask.this, targetPosition));
                    recyclerHost.smoothScrollToPosition(targetPosition);
                }
            } else if (widget instanceof GroupedWidget) {
                ExpandableWidget listView = (ExpandableWidget) widget.getViewForAutomation();

                ExpandableWidget.Group group = (ExpandableWidget.Group) listView.getGroups().get(sectionIndex);
                View view = (View) ((ExpandableWidget.Group) listView.getGroups().get(sectionIndex)).getRowViews().get(rowIndex);

                int[] listViewLoc = new int[2];
                int[] tempViewLoc = new int[2];

                listView.getLocationOnScreen(listViewLoc);
                view.getLocationOnScreen(tempViewLoc);

                ((ViewGroup) group.getRowViews().get(rowIndex)).performClick();
                WidgetActions.lock.notify();
            } else if (widget instanceof PagerWidget) {
                PagerView pagerView = (PagerView) widget.getViewForAutomation();
                final PagerWidget pagerWidget = (PagerWidget) widget;

                int flatIndex = ArgumentParser.computeFlatIndex(pagerWidget.getSections(), sectionIndex, rowIndex);
                if(flatIndex != -1) {
                    if(pagerView.viewPager.getCurrentItem() != flatIndex) {
                        // Passing false jumps without animation; the click still waits for the
                        // delayed runnable below.
                        pagerView.viewPager.setCurrentItem(flatIndex, false);
                    }

                    // Give the pager time to lay out the page before clicking it
                    KonyMain.getMainHandler().postDelayed(new Runnable() {
                        private PagerWidget pager = pagerWidget;

                        @Override
                        public final void run() {
                            synchronized (WidgetActions.lock) {
                                ViewGroup container = pager.getPageHost().getContainer();
                                ViewGroup viewWrapper = (ViewGroup) container.getChildAt(0);

                                viewWrapper.getChildAt(0).performClick();

                                WidgetActions.lock.notify();
                            }
                        }
                    }, 500);
                } else {
                    // computeFlatIndex gave -1, so nothing is clicked and the waiter is woken at
                    // once.
                    WidgetActions.lock.notify();
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
