package automation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs once when the list settles: reads the row at the given adapter position into the holder's
 * result slot, detaches itself and wakes the thread waiting on the shared UI lock.
 */
final class ScrollIdleCapture extends RecyclerView.OnScrollListener {
    private ScrollWaitHelper$28 resultHolder;
    private RecyclerAdapterView adapterView;
    private int position;

    ScrollIdleCapture(ScrollWaitHelper$28 result, RecyclerAdapterView adapter, int pos) {
        this.resultHolder = result;
        this.adapterView = adapter;
        this.position = pos;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        	// The row is only looked up after scrolling stops, so its view holder is bound and on
        	// screen.
        	this.resultHolder.val$result[0] = ((RowAdapter.RowHolder) this.adapterView.findViewHolderForAdapterPosition(this.position)).rowItem;
            recycler.removeOnScrollListener(this);
            ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
