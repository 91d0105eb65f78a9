/*
 * A one-shot scroll listener whose only job is to remove itself and wake one thread waiting on the
 * shared UI lock once the RecyclerView becomes idle.
 */
package automation;

import android.support.v7.widget.RecyclerView;

public final class ScrollIdleRelease extends RecyclerView.OnScrollListener {
    private Object waiterHolder;

    public ScrollIdleRelease(Object waiter) {
        this.waiterHolder = waiter;
       
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recycler.removeOnScrollListener(this);
            ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
