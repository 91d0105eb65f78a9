/*
 * Waits for a scroll started by ScrollFirstActionTask to come to rest. It then fires the widget's
 * reaching-beginning event, detaches itself so it runs only once, and reports completion to the
 * driver through the task.
 */
package app.automation;

import app.segment.RecyclerSegUI;

import android.support.v7.widget.RecyclerView;

final class ScrollFirstActionListener extends RecyclerView.OnScrollListener {
    private ScrollFirstActionTask parentTask;
    private RecyclerSegUI        widget;

    ScrollFirstActionListener(ScrollFirstActionTask task, RecyclerSegUI widget) {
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
