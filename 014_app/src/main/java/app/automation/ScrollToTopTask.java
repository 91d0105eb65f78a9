/*
 * Scrolls a segmented recycler widget to adapter position 0 and fires its reached-beginning event.
 * This happens at once when row 0 is the first visible row, and otherwise through
 * ScrollToTopListener after a smooth scroll; other widgets only notify WidgetActions.lock.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import app.segment.RecyclerSegUI;
import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToTopTask implements Runnable {
    private LuaWidget widget;

    ScrollToTopTask(LuaWidget widget) {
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

                int targetPosition = 0;

                // Only the first visible row is tested: first visible 0 fires now, while first
                // visible 5 scrolls to 0 first.
                if (firstVisiblePosition == targetPosition) {
                    segment.getEventHelper().onReachingBeginning();
                    WidgetActions.lock.notify();
                } else {
                    recyclerView.addOnScrollListener(new ScrollToTopListener(ScrollToTopTask.this, segment));
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
