package app.automation;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

/**
 * Scrolls a SegmentWidget until the first row of the first section is visible, then fires
 * onFirstRowVisible.
 */
final class ScrollToFirstTask implements Runnable {
    private LuaWidget widget;

    ScrollToFirstTask(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof SegmentWidget) {
                RecyclerHost recyclerView = (RecyclerHost) widget.getViewForAutomation();
                SegmentWidget segment = (SegmentWidget) widget;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Unlike ScrollToTopTask, the target comes from the position map for section 0,
                // row 0 rather than a fixed 0. Any spot in the visible range counts.
                int targetPosition = ((SegmentWidget) widget).getPositionMap().toAdapterPosition(0, 0);

                if (targetPosition >= firstVisiblePosition && targetPosition <= lastVisiblePosition) {
                    segment.getEventHandler().onFirstRowVisible();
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
