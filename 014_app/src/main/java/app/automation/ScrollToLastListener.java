/*
 * Fires the segment's reached-end event when a smooth scroll toward the last row goes idle, then
 * detaches itself and calls notify on WidgetActions.lock.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import android.support.v7.widget.RecyclerView;

final class ScrollToLastListener extends RecyclerView.OnScrollListener {
    private RecyclerSegUI widget;

    ScrollToLastListener(ScrollToLastTask task, RecyclerSegUI widget) {
        this.widget = widget;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (WidgetActions.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                widget.getEventHelper().onReachingEnd();
                // Removal keeps later scrolls from firing the event again.
                recyclerView.removeOnScrollListener(this);
                WidgetActions.lock.notify();
            }
        }
    }
}
