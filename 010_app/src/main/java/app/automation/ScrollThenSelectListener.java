/*
 * Reports completion of a ScrollAndSelectTask once the recycler stops scrolling. It removes itself
 * first so that later scrolls do not report again.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

final class ScrollThenSelectListener extends RecyclerView.OnScrollListener {
    private ScrollAndSelectTask parentTask;

    ScrollThenSelectListener(ScrollAndSelectTask task) {
        parentTask = task;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: scrolling has stopped
        if (newState == 0) {
            recyclerView.removeOnScrollListener(this);
            parentTask.host.onAutomatedEventCompletion();
        }

    }
}
