package app.ar;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStopTwo extends RecyclerView.OnScrollListener {

	private SegmentWidget widget;
	private ScrollStopTaskTwo owner;

	ScrollStopTwo(ScrollStopTaskTwo owner, SegmentWidget widget) {
		this.owner = owner;
		this.widget = widget;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Under the shared lock, end-row-reached fires before the listener is removed and the
		// waiter is woken.
		synchronized (WidgetAutomation.lock) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				widget.getScrollEvents().fireEndRowReached();
				recyclerView.removeOnScrollListener(this);
				WidgetAutomation.lock.notify();
			}
		}
	}
}
