package app.ar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class acts as OnScrollListener to perform click operation on the item at the provided position once scrolling stops
 */
final class ScrollClickListener extends RecyclerView.OnScrollListener {

	private ScrollClickTask owner;
	private int position;

	ScrollClickListener(ScrollClickTask owner, int pos) {
		this.owner = owner;
		this.position = pos;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// The whole callback holds WidgetAutomation.lock, so the waiting automation thread resumes
		// only after the click and listener removal are done.
		synchronized (WidgetAutomation.lock) {
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
				vh.itemView.performClick();
				// Removing the listener makes it fire once; later idle events would otherwise
				// click again and notify a waiter that is gone.
				recyclerView.removeOnScrollListener(this);
				WidgetAutomation.lock.notify();
			}
		}	
	}
}
