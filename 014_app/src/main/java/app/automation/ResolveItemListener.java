/*
 * Finishes a ResolveItemTask whose row was off screen. When the smooth scroll goes idle it reads
 * the row's holder, stores its widget in the task's result, detaches itself and notifies
 * WidgetActions.lock.
 */
package app.automation;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.RecyclerView;

final class ResolveItemListener extends RecyclerView.OnScrollListener {
    private ResolveItemTask owner;
    private SegmentCollectionView recyclerView;
    private int position;

    ResolveItemListener(ResolveItemTask owner, SegmentCollectionView recyclerView, int position) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (WidgetActions.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The holder is looked up on the stored view, the same SegmentCollectionView the
                // task scrolled.
                RowAdapter.RowHolder itemViewHolder = (RowAdapter.RowHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
                owner.result[0] = itemViewHolder.widget;

                recyclerView.removeOnScrollListener(this);
                WidgetActions.lock.notify();
            }
        }
    }
}
