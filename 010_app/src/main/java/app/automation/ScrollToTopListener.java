package app.automation;

import android.support.v7.widget.RecyclerView;

/**
 * Reports onScrolledToTop after the smooth scroll stops, then detaches and resumes the driver.
 */
final class ScrollToTopListener extends RecyclerView.OnScrollListener {
    private ScrollToTopTask parentTask;
    private RecyclerWidget  widget;

    ScrollToTopListener(ScrollToTopTask task, RecyclerWidget widget) {
        parentTask = task;
        this.widget = widget;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: scrolling has stopped
        if (newState == 0) {
            this.widget.getScrollCallbacks()
                    .onScrolledToTop();
            // Without removal every later idle state would call the callback and activityAction
            // again.
            recyclerView.removeOnScrollListener(this);
            parentTask.host.activityAction();
        }

    }
}
