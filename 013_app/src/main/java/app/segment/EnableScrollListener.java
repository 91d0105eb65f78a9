/*
 * Used by ScrollToFirstTask: when the list it watches stops scrolling, it raises the
 * reaching-beginning event, detaches itself and ends the step.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class EnableScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerSegUI widget;

    private ScrollToFirstTask parentTask;


    EnableScrollListener(ScrollToFirstTask task, RecyclerSegUI segWidget) {
        super();
        parentTask = task;
        widget = segWidget;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            widget.getEventHelper().onReachingBeginning();

            // Detaching here keeps later scrolls from raising the event again.
            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
