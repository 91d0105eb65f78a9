/*
 * Fires the segment's reached-beginning event when a smooth scroll toward the first row goes idle,
 * then detaches itself and calls notify on WidgetActions.lock.
 */
package app.automation;

import app.segment.RecyclerSegUI;
import android.support.v7.widget.RecyclerView;

final class ScrollToFirstListener extends RecyclerView.OnScrollListener {
    private RecyclerSegUI widget;

    ScrollToFirstListener(ScrollToFirstTask task, RecyclerSegUI widget) {
        this.widget = widget;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (WidgetActions.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                widget.getEventHelper().onReachingBeginning();
                // Removal keeps later scrolls from firing the event again.
                recyclerView.removeOnScrollListener(this);
                WidgetActions.lock.notify();
            }
        }
    }
}
