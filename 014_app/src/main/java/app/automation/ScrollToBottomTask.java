/*
 * Scrolls a segmented recycler widget to its last adapter position and fires its reached-end
 * event. This happens at once when that row is already the last visible one, and otherwise through
 * ScrollToBottomListener after a smooth scroll; other widgets just notify.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToBottomTask implements Runnable {
    private LuaWidget widget;

    ScrollToBottomTask(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof RecyclerSegUI) {
                SegmentCollectionView recyclerView = (SegmentCollectionView) widget.getViewForAutomation();
                RecyclerSegUI segment = (RecyclerSegUI) widget;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                int targetPosition = segment.getSegmentModel().getLastPosition();

                // Only equality counts: with last position 49, row 49 last on screen fires now,
                // while row 30 last on screen scrolls to 49 first.
                if (lastVisiblePosition == targetPosition) {
                    segment.getEventHelper().onReachingEnd();
                    WidgetActions.lock.notify();
                } else {
                    recyclerView.addOnScrollListener(new ScrollToBottomListener(ScrollToBottomTask.this, segment));
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
