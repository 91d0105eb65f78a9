/*
 * Waits for a scroll started by ClickItemTask to come to rest, then clicks the row at the stored
 * adapter position, detaches itself and ends the step through the task's owner.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ClickItemScrollListener extends RecyclerView.OnScrollListener {

    private ClickItemTask parentTask;

    private int position;


    ClickItemScrollListener(ClickItemTask task, int position) {
        super();
        parentTask = task;
        this.position = position;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.ViewHolder checkHolder =
                    v.findViewHolderForAdapterPosition(position);

            checkHolder.itemView.performClick();

            // Removing the listener right after the click stops later scrolls of the same list
            // from clicking again.
            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
