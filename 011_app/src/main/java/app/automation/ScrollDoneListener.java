/*
 * Wakes the thread waiting on AutomationSync.lock once a RecyclerView scroll reaches the idle
 * state, then unregisters itself.
 */
package app.automation;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollDoneListener extends RecyclerView.OnScrollListener {

    private ScrollDoneTask owner;

    ScrollDoneListener(ScrollDoneTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        synchronized (AutomationSync.lock) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Removing itself first means later scrolls do not send extra notifies to the
                // shared lock.
                rv.removeOnScrollListener(this);
                AutomationSync.lock.notify();
            }
        }
    }
}
