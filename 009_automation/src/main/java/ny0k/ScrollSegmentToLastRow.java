/*
 * Scrolls a recycler-based SegmentUI2 until its last row lies within the visible range, then fires
 * onScrolledToLastRow. The last row's position comes from the adapter. If it is already between
 * the first and last visible positions, the callback and the notify on JasmineAutomation.lock
 * happen at once. Otherwise LastRowScrollListener is attached before the smooth scroll, and run()
 * returns without notifying.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/* Class to scroll to the last row in a SegmentUI2 */
final class ScrollSegmentToLastRow implements Runnable{
	private LuaWidget widget;
	ScrollSegmentToLastRow(LuaWidget widget)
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
				int scrollTo = segmentUi2.getSegmentAdapter().getLastRowPosition();
				int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				// Example: with rows 10..15 visible and the last row at 20, the list scrolls; with
				// the last row at 15, the callback fires at once.
				if ((scrollTo < firstVisibleItemPosition)||(scrollTo > lastVisibleItemPosition)) {
					recyclerView.addOnScrollListener(new LastRowScrollListener(this,segmentUi2));
					recyclerView.smoothScrollToPosition(scrollTo);
				}
				else
				{
					segmentUi2.getScrollCallbacks().onScrolledToLastRow();
					JasmineAutomation.lock.notify();
				}
			}
		}
	}
}
