/*
 * Finishes a ScrollAndClickTask once the recycler's scroll stops: it clicks the item at the stored
 * adapter position, removes itself and reports completion to the driver.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

final class ScrollThenClickListener extends RecyclerView.OnScrollListener {
    private ScrollAndClickTask parentTask;
    private int position;

    ScrollThenClickListener(ScrollAndClickTask task, int position) {
        parentTask = task;
        this.position = position;
    }


    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 0: scrolling has stopped
        if (newState == 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            // The holder is null if the position is not laid out when scrolling ends. The click is
            // then skipped, but completion is still reported.
            if (holder != null) {
                holder.itemView.performClick();
            }
            recyclerView.removeOnScrollListener(this);
            parentTask.host.onAutomatedEventCompletion();
        }

    }
}
