/*
 * When a RecyclerView scroll settles, stores the row widget held at a given adapter position into
 * the HolderFetchTask's result array. It then unregisters itself and wakes the thread waiting on
 * AutomationSync.lock.
 */
package app.automation;

import androidx.recyclerview.widget.RecyclerView;

final class HolderScrollListener extends RecyclerView.OnScrollListener {

    private HolderFetchTask resultHolder;
    private ScrollableList recyclerView;
    private int position;

    HolderScrollListener(HolderFetchTask resultHolder, ScrollableList recyclerView, int rowIndex) {
        this.resultHolder = resultHolder;
        this.recyclerView = recyclerView;
        position = rowIndex;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (AutomationSync.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // The holder is read from the ScrollableList passed in the constructor, not from
                // rv, and must be a ListItemHolder for the cast to succeed.
                resultHolder.holderResult[0] = ((ListItemHolder) recyclerView.findViewHolderForAdapterPosition(position)).itemWidget;
                rv.removeOnScrollListener(this);
                // The result is written before notify, so the woken thread sees it.
                AutomationSync.lock.notify();
            }
        }
    }

}
