/*
 * Ends a ClickViewTask step once the list it was added to comes to rest, then stops listening to
 * that list.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollDoneListener extends RecyclerView.OnScrollListener {

    private ClickViewTask parentTask;


    ScrollDoneListener(ClickViewTask task) {
        super();
        parentTask = task;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        // Only the idle state counts; dragging and settling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
