package app.ar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class acts as OnScrollListener to listen when the scrolling stops and wait for the scroll idle event
 */
final class ScrollIdleWaiter extends RecyclerView.OnScrollListener {

	private ScrollIdleTask owner;

	ScrollIdleWaiter(ScrollIdleTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Holding the shared lock means the notify below wakes the waiter only after this callback
		// has finished.
		synchronized (WidgetAutomation.lock) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				//we notify inside this so that the automation thread waiting to return the function becomes active after this callback.
				recyclerView.removeOnScrollListener(this);
				WidgetAutomation.lock.notify();
			}
		}	
	}
}
