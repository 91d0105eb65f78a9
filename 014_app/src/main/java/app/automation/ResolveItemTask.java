/*
 * Looks up the widget object behind one row of a list-like widget and stores it in result[0], a
 * one-element array shared with the caller, while holding WidgetActions.lock. A segmented recycler
 * widget reads the row's view holder, scrolling first through ResolveItemListener when the row is
 * off screen. A grouped widget reads from its section model with no view involved. A pager widget
 * moves to the flattened page and reads the page holder from a view tag after 500 ms. When no row
 * is found, result[0] is left as it was, and every path ends with a notify on the lock.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class ResolveItemTask implements Runnable {
    private LuaTable table;
    private LuaWidget widget;
    /**
     * Written at most once, by this task or by its listener or delayed runnable, just before the
     * notify that ends the lookup.
     */
    final Object[] result;

    ResolveItemTask(LuaTable table, LuaWidget widget, Object[] result) {
        this.table = table;
        this.widget = widget;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            int rowIndex;
            int sectionIndex = 0;

            // Same coordinate rule as the click task: {3} is row 3 of section 0, and {2, 5} is row
            // 5 of section 2.
            Vector targetRowCoordinates = table.list;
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

                // -1 means the section and row map to no row, and a first visible position of -1
                // that no row is laid out (the list is hidden or has no size), so it can't scroll and
                // no idle state would come: nothing is read.
                if (targetPosition == -1 || firstVisiblePosition == -1) {
                    WidgetActions.lock.notify();
                } else if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    RowAdapter.RowHolder itemViewHolder = (RowAdapter.RowHolder) recyclerView.findViewHolderForAdapterPosition(targetPosition);
                    result[0] = itemViewHolder.widget;
                    WidgetActions.lock.notify();
                } else {
                    // run returns without notify here; ResolveItemListener writes the result and
                    // notifies when the scroll goes idle.
                    recyclerView.addOnScrollListener(new ResolveItemListener(ResolveItemTask.this, recyclerView, targetPosition));
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else if (widget instanceof GroupedWidget) {
                GroupedWidget groupedWidget = (GroupedWidget) widget;

                Vector sections = groupedWidget.getSections();
                // Both indexes are bounds-checked, so a sectionIndex of 3 against three sections,
                // or a row past the section's items, leaves result[0] untouched.
                if (sections.size() > sectionIndex) {
                    SectionModel.SectionEntry section = (SectionModel.SectionEntry) sections.get(sectionIndex);

                    Vector items = section.getItems();
                    if (items.size() > rowIndex) {
                        ItemModel.ItemEntry item = (ItemModel.ItemEntry) items.get(rowIndex);
                        Object itemWidget = item.getWidget();

                        result[0] = itemWidget;
                    }
                }

                // The grouped lookup is synchronous, so it notifies whether or not a widget was
                // found.
                WidgetActions.lock.notify();
            } else if (widget instanceof PagerWidget) {
                PagerView pagerView = (PagerView) widget.getViewForAutomation();
                PagerWidget pagerWidget = (PagerWidget) widget;

                int flatIndex = ArgumentParser.computeFlatIndex(pagerWidget.getSections(), sectionIndex, rowIndex);

                if(flatIndex != -1) {
                    if(pagerView.viewPager.getCurrentItem() != flatIndex) {
                        pagerView.scrollToPosition(flatIndex);
                    }

                    // Give the pager time to lay out the page before reading it
                    KonyMain.getMainHandler().postDelayed(new Runnable() {
                        private PagerWidget pager = pagerWidget;

                        @Override
                        public final void run() {
                            synchronized (WidgetActions.lock) {
                                ViewGroup container = pager.getPageHost().getContainer();
                                ViewGroup viewWrapper = (ViewGroup) container.getChildAt(0);
                                PagerWidget.PageAdapter.PageHolder holder = (PagerWidget.PageAdapter.PageHolder) viewWrapper.getChildAt(0).getTag();

                                result[0] = holder.getWidget();

                                WidgetActions.lock.notify();
                            }
                        }
                    }, 500);
                } else {
                    // computeFlatIndex gave -1, meaning no page matches, so the caller is woken
                    // with result[0] unchanged.
                    WidgetActions.lock.notify();
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
