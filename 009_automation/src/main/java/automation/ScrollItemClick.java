package automation;

import android.support.v7.widget.RecyclerView;

// Clicks the item at the given position once the list has stopped scrolling.
final class ScrollItemClick extends RecyclerView.OnScrollListener {
	private int position;

	ScrollItemClick(ClickTask task, int position) {
		this.position = position;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		synchronized (JasmineAutomation.lock) {
			if(newState == 0) {
				// Runs only once idle (state 0); a position not currently bound has no view holder
				// and would fail here.
				recyclerView.findViewHolderForAdapterPosition(this.position).itemView.performClick();
				recyclerView.removeOnScrollListener(this);
				JasmineAutomation.lock.notify();
			}

		}
	}
}
