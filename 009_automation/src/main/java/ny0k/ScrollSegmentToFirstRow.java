/*
 * Scrolls a recycler-based SegmentUI2 until the first row of section 0 is on screen, then fires
 * onScrolledToFirstRow. That row's adapter position comes from toAdapterPosition(0, 0). When it
 * already lies between the first and last visible positions, the callback and the notify on
 * JasmineAutomation.lock happen at once. Otherwise FirstRowScrollListener is registered before the
 * smooth scroll, and run() returns without notifying.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/* Class to scroll to the first row in a SegmentUI2 */
final class ScrollSegmentToFirstRow implements Runnable{
	private LuaWidget widget;
	ScrollSegmentToFirstRow(LuaWidget widget)
	{
		this.widget=widget;
	}
	@SuppressWarnings("unchecked")
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			if (widget==null||widget.getType().intern()!= "SegmentUI2" || !(widget instanceof RecyclerSegmentWidget) ) {
				JasmineAutomation.lock.notify();
				throw new LuaError(208,
								"jasmineException",
		                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used."
		                        );
			}
			else{
				SegmentRecyclerView recyclerView = (SegmentRecyclerView) ((RecyclerSegmentWidget) widget).getViewForAutomation();
				RecyclerSegmentWidget segmentUi2 = (RecyclerSegmentWidget) widget;
				int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				// -1 means the adapter has no row 0 in section 0, which raises a LuaError after
				// the waiter is released.
				int scrollTo = ((RecyclerSegmentWidget) widget).getSegmentAdapter().toAdapterPosition(0,0);
				if(scrollTo == -1){
					JasmineAutomation.lock.notify();
					throw new LuaError(204,
							"Jasmine Exception",
							"The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
				}
				else if ((scrollTo < firstVisibleItemPosition)||(scrollTo > lastVisibleItemPosition)) {
					// Example: with rows 6..14 visible, target 0 falls below the range; the
					// listener is attached before the scroll starts so that it sees the scroll
					// end.
					recyclerView.addOnScrollListener(new FirstRowScrollListener(this,segmentUi2));
					recyclerView.smoothScrollToPosition(scrollTo);
				}
				else
				{
					segmentUi2.getScrollCallbacks().onScrolledToFirstRow();
					JasmineAutomation.lock.notify();
				}
			}
		}
	}
}
