/*
 * Waits for the scroll started by ScrollToLastTask to stop. It then fires the widget's
 * reaching-end event, removes itself so it fires only once, and reports completion to the driver.
 */
package app.automation;

import app.segment.RecyclerSegUI;

import android.support.v7.widget.RecyclerView;

final class ScrollToLastListener extends RecyclerView.OnScrollListener {
    private ScrollToLastTask parentTask;
    private RecyclerSegUI   widget;

    ScrollToLastListener(ScrollToLastTask task, RecyclerSegUI widget) {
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
