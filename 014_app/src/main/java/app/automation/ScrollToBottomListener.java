package app.automation;

import android.support.v7.widget.RecyclerView;

/**
 * Fires onScrolledToBottom and releases the caller once the scroll started by ScrollToBottomTask
 * goes idle. It then removes itself.
 */
final class ScrollToBottomListener extends RecyclerView.OnScrollListener {
    private SegmentWidget widget;

    ScrollToBottomListener(ScrollToBottomTask task, SegmentWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (WidgetActions.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                widget.getEventHandler().onScrolledToBottom();
                recyclerView.removeOnScrollListener(this);
                WidgetActions.lock.notify();
            }
        }
    }
}
