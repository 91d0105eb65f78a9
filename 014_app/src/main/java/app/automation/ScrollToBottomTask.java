package app.automation;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

/**
 * Bottom counterpart of ScrollToTopTask. The target is the position map's last position, checked
 * against the last visible item.
 */
final class ScrollToBottomTask implements Runnable {
    private LuaWidget widget;

    ScrollToBottomTask(LuaWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof SegmentWidget) {
                RecyclerHost recyclerView = (RecyclerHost) widget.getViewForAutomation();
                SegmentWidget segment = (SegmentWidget) widget;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                int targetPosition = segment.getPositionMap().getLastPosition();

                // Exact match only: when the last row is the last visible item, the event fires
                // here and no scroll starts.
                if (lastVisiblePosition == targetPosition) {
                    segment.getEventHandler().onScrolledToBottom();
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
