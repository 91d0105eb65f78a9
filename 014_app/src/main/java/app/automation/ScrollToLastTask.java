/*
 * Scrolls a segmented recycler widget to its last adapter position and fires its reached-end
 * event. This happens at once when that row is on screen, and otherwise through
 * ScrollToLastListener after the smooth scroll settles; other widgets only notify
 * WidgetActions.lock.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToLastTask implements Runnable {
    private LuaWidget widget;

    ScrollToLastTask(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof RecyclerSegUI) {
                SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
                RecyclerSegUI segment = (RecyclerSegUI) widget;

                int targetPosition = segment.getSegmentModel().getLastPosition();

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Any visible position counts as on screen. Example: with last position 49, rows
                // 40 to 49 visible fires now, while rows 10 to 19 visible scrolls to 49 first and
                // fires on idle.
                if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    segment.getEventHelper().onReachingEnd();
                    WidgetActions.lock.notify();
                } else {
                    recyclerView.addOnScrollListener(new ScrollToLastListener(ScrollToLastTask.this, segment));
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
