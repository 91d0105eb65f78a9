/*
 * Clicks the row at a given adapter position once a RecyclerView scroll settles, then unregisters
 * itself and wakes the thread waiting on AutomationSync.lock.
 */
package app.automation;

import androidx.recyclerview.widget.RecyclerView;

final class ClickScrollListener extends RecyclerView.OnScrollListener {

    private ClickTask owner;
    private int position;

    ClickScrollListener(ClickTask owner, int rowIndex) {
        this.owner = owner;
        position = rowIndex;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (AutomationSync.lock) {
            // Dragging and settling states are ignored; only the idle state triggers the click.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // notify is called while holding AutomationSync.lock, which Java requires of a
                // notifying thread.
                rv.findViewHolderForAdapterPosition(position).itemView.performClick();
                rv.removeOnScrollListener(this);
                AutomationSync.lock.notify();
            }
        }
    }

}
