/*
 * A one-shot scroll listener: once the RecyclerView becomes idle, it asks the page controller's
 * handler to show the previous page, removes itself and wakes one thread waiting on the shared UI
 * lock.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollIdlePreviousPage extends RecyclerView.OnScrollListener {
    private ScrollWaitHelper$32 previousHolder;
    private PageController pageView;

    ScrollIdlePreviousPage(ScrollWaitHelper$32 previous, PageController view) {
        this.previousHolder = previous;
        this.pageView = view;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        pageView.getPageHandler().showPreviousPage();
        recycler.removeOnScrollListener(this);
		ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
