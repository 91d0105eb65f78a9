/*
 * Clicks the row at the stored adapter position once a smooth scroll goes idle, then detaches
 * itself and calls notify on WidgetActions.lock.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

final class ClickItemListener extends RecyclerView.OnScrollListener {
    private int position;

    ClickItemListener(ClickItemTask task, int targetPosition) {
        this.position = targetPosition;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        synchronized (WidgetActions.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                // Detaching stops any later scroll of this list from clicking again.
                recyclerView.removeOnScrollListener(this);
                WidgetActions.lock.notify();
            }
        }
    }
}
