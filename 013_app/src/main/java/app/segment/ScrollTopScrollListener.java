/*
 * Companion to ScrollToTopTask: on the first idle scroll state it raises the reaching-beginning
 * event, unregisters itself and ends that task's step.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollTopScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerSegUI widget;

    private ScrollToTopTask parentTask;


    ScrollTopScrollListener(ScrollToTopTask task, RecyclerSegUI segWidget) {
        super();
        parentTask = task;
        widget = segWidget;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            widget.getEventHelper().onReachingBeginning();

            // Unregistering keeps the event from firing again on later scrolls of the list.
            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
