/*
 * Finishes an ItemPositionTask whose target row was off screen. Once the list's scroll goes idle,
 * it reads that row's view holder, stores its rowData in the task's output slot, detaches itself
 * and sets the driver's actionDone so the blocked caller resumes.
 */
package app.automation;

import app.recycler.SegmentCollectionView;

import android.support.v7.widget.RecyclerView;

final class ScrollIdleListener extends RecyclerView.OnScrollListener {
    private ItemPositionTask owner;
    private SegmentCollectionView recyclerView;
    private int targetPosition;

    ScrollIdleListener(ItemPositionTask owner, SegmentCollectionView recyclerView, int targetPosition) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.targetPosition = targetPosition;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
            RowViewHolder holder = (RowViewHolder) this.recyclerView
                    .findViewHolderForAdapterPosition(this.targetPosition);
            // If the row still has no holder after scrolling, the output slot keeps its value, but
            // the caller is released all the same.
            if (holder != null) {
                this.owner.output[0] = holder.rowData;
            }
            // Removed so that later scrolls of the same list don't write the output or the flag
            // again.
            rv.removeOnScrollListener(this);
            this.owner.owner.actionDone = true;
        }
    }
}
