/*
 * Waits for the scroll begun by ScrollToTopTask to stop. It then fires the widget's
 * reaching-beginning event, removes itself so it fires only once, and reports completion to the
 * driver.
 */
package app.automation;

import app.segment.RecyclerSegUI;

import android.support.v7.widget.RecyclerView;

final class ScrollToTopListener extends RecyclerView.OnScrollListener {
    private ScrollToTopTask parentTask;
    private RecyclerSegUI  widget;

    ScrollToTopListener(ScrollToTopTask task, RecyclerSegUI widget) {
        parentTask = task;
        this.widget = widget;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: scrolling has stopped
        if (newState == 0) {
            this.widget.getEventHelper()
                    .onReachingBeginning();
            recyclerView.removeOnScrollListener(this);
            parentTask.host.onAutomatedEventCompletion();
        }

    }
}
