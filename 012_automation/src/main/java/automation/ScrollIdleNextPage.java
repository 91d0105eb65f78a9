/*
 * A one-shot scroll listener: once the RecyclerView becomes idle, it asks the page controller's
 * handler to show the next page, removes itself and wakes one thread waiting on the shared UI
 * lock.
 */
package automation;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollIdleNextPage extends RecyclerView.OnScrollListener {
    private ScrollWaitHelper$31 nextHolder;
    private PageController pageView;

    ScrollIdleNextPage(ScrollWaitHelper$31 next, PageController view) {
        this.nextHolder = next;
        this.pageView = view;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        pageView.getPageHandler().showNextPage();
        recycler.removeOnScrollListener(this);
		ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
