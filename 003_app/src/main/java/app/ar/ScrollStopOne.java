package app.ar;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStopOne extends RecyclerView.OnScrollListener {
	
	private SegmentWidget widget;
	private ScrollStopTaskOne owner;

	ScrollStopOne(ScrollStopTaskOne owner, SegmentWidget widget) {
		this.owner = owner;
		this.widget = widget;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
		// Under the shared lock, first-row-reached fires before the listener is removed and the
		// waiter is woken.
		synchronized (WidgetAutomation.lock) {
			if (state == RecyclerView.SCROLL_STATE_IDLE) {
				widget.getScrollEvents().fireFirstRowReached();
				recyclerView.removeOnScrollListener(this);
				WidgetAutomation.lock.notify();
			}
		}
	}
}
