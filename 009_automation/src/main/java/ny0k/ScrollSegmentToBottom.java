/*
 * Scrolls a recycler-based SegmentUI2 to its last row and reports this through the segment's
 * onScrolledToBottom callback. If the last row is already the last visible item, the callback and
 * the notify on JasmineAutomation.lock happen at once. Otherwise ScrollToBottomListener is
 * attached before the smooth scroll starts, and run() returns without notifying.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/* Class to scroll to the last row in a SegmentUI2 */
final class ScrollSegmentToBottom implements Runnable{
	private LuaWidget widget;
	ScrollSegmentToBottom(LuaWidget widget)
	{
		this.widget=widget;
	}
	@SuppressWarnings("unchecked")
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			// Only the recycler form can be scrolled here; list and page forms raise a LuaError
			// after the waiter is released.
			if (widget==null||widget.getType().intern()!= "SegmentUI2" || !(widget instanceof RecyclerSegmentWidget) ) {
				JasmineAutomation.lock.notify();
				throw new LuaError(208,
								"jasmineException",
		                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used."
		                        );
			}

			SegmentRecyclerView recyclerView = (SegmentRecyclerView) ((RecyclerSegmentWidget) widget).getViewForAutomation();
			RecyclerSegmentWidget segmentUi2 = (RecyclerSegmentWidget) widget;
			int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
			int scrollTo = segmentUi2.getSegmentAdapter().getLastRowPosition();
			// Only the last visible item is checked, so a partly shown last row already counts as
			// the bottom.
			if (lastVisibleItemPosition == scrollTo) {
				// Already at bottom
				segmentUi2.getScrollCallbacks().onScrolledToBottom();
				JasmineAutomation.lock.notify();
			} else {
				recyclerView.addOnScrollListener(new ScrollToBottomListener(this,segmentUi2));
				recyclerView.smoothScrollToPosition(scrollTo);
			}
		}
	}
}
