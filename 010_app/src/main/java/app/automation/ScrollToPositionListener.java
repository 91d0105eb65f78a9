/*
 * Completes a ScrollToPositionTask once the recycler stops scrolling. It fires the widget's
 * reaching-end event, detaches itself so the event fires only once, and reports completion to the
 * driver through the task.
 */
package app.automation;

import app.segment.RecyclerSegUI;

import android.support.v7.widget.RecyclerView;

final class ScrollToPositionListener extends RecyclerView.OnScrollListener {
    private ScrollToPositionTask parentTask;
    private RecyclerSegUI       widget;

    ScrollToPositionListener(ScrollToPositionTask task, RecyclerSegUI widget) {
        parentTask = task;
        this.widget = widget;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: scrolling has stopped
        if (newState == 0) {
            this.widget.getEventHelper()
                    .onReachingEnd();
            recyclerView.removeOnScrollListener(this);
            parentTask.host.onAutomatedEventCompletion();
        }

    }
}
