package automation;

import android.support.v7.widget.RecyclerView;

import app.segment.SegAdapterBase;

/**
 * Runs once when the list settles: reads the row at the given adapter position into the holder's
 * result slot, detaches itself and wakes the thread waiting on the shared UI lock.
 */
public final class ScrollIdleCapture extends RecyclerView.OnScrollListener {
    private app.ar.ScrollCaptureTask resultHolder;
    private RecyclerView adapterView;
    private int position;

    public ScrollIdleCapture(app.ar.ScrollCaptureTask result, RecyclerView adapter, int pos) {
        this.resultHolder = result;
        this.adapterView = adapter;
        this.position = pos;
    }

    public final void onScrollStateChanged(RecyclerView recycler, int newState) {
        synchronized(ScrollWaitHelper.uiLock){
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        	// The row is only looked up after scrolling stops; a row that is still not laid out
        	// leaves the result slot empty.
        	SegAdapterBase.RowHolder holder = (SegAdapterBase.RowHolder) this.adapterView.findViewHolderForAdapterPosition(this.position);
        	if (holder != null) {
        		this.resultHolder.result[0] = holder.templateWidget;
        	}
            recycler.removeOnScrollListener(this);
            ScrollWaitHelper.uiLock.notify();
        }
        }
    }
}
