/*
 * Scrolls a segmented recycler widget to the adapter position of section 0, row 0 and fires its
 * reached-beginning event. This happens immediately when that row is on screen, and otherwise
 * through ScrollToFirstListener once the smooth scroll settles; any other widget only notifies
 * WidgetActions.lock.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToFirstTask implements Runnable {
    private LuaWidget widget;

    ScrollToFirstTask(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof RecyclerSegUI) {
                SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
                RecyclerSegUI segment = (RecyclerSegUI) widget;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // The target comes from the segment model rather than a literal 0, so the range
                // test below uses whatever position section 0, row 0 maps to.
                int targetPosition = ((RecyclerSegUI) widget).getSegmentModel().toAdapterPosition(0, 0);

                if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    segment.getEventHelper().onReachingBeginning();
                    WidgetActions.lock.notify();
                } else {
                    recyclerView.addOnScrollListener(new ScrollToFirstListener(ScrollToFirstTask.this, segment));
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
