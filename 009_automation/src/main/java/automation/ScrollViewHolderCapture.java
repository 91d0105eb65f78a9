/*
 * Scroll listener that waits for idle state 0 and reads the row widget of the view holder at
 * position into the task's captured slot. It then detaches and notifies the thread waiting on
 * JasmineAutomation.lock.
 */
package automation;

import android.support.v7.widget.RecyclerView;

// Captures the row widget at the given position once the list has stopped scrolling.
final class ScrollViewHolderCapture extends RecyclerView.OnScrollListener {
	private ScrollCapture holder;
	private SegmentRecyclerView recyclerView;
	private int position;

	ScrollViewHolderCapture(ScrollCapture task, SegmentRecyclerView recyclerView, int position) {
		this.holder = task;
		this.recyclerView = recyclerView;
		this.position = position;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView scrolledView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				// The holder comes from the stored list, not from the scrolled view, and is cast
				// to SegmentAdapter.RowHolder.
				this.holder.captured[0] = ((SegmentAdapter.RowHolder) this.recyclerView.findViewHolderForAdapterPosition(this.position)).rowWidget;
				scrolledView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
