/*
 * Used by ScrollToBottomTask: once the watched list is idle, it raises the reaching-end event on
 * the widget, removes itself and ends the step.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollBottomScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerSegUI widget;

    private ScrollToBottomTask parentTask;


    ScrollBottomScrollListener(ScrollToBottomTask task, RecyclerSegUI segWidget) {
        super();
        parentTask = task;
        widget = segWidget;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            widget.getEventHelper().onReachingEnd();

            // Removed on the first idle state, so it acts once per scroll.
            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
