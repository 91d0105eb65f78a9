/*
 * Scrolls a recycler-based SegmentUI2 to adapter position 0 and fires onScrolledToTop. When
 * position 0 is already the first visible item, this happens at once along with the notify on
 * JasmineAutomation.lock. Otherwise ScrollToTopListener is attached before the smooth scroll, and
 * run() returns without notifying.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/* Class to scroll to the topmost row in a SegmentUI2 */
final class ScrollSegmentToTop implements Runnable{
	private LuaWidget widget;
	ScrollSegmentToTop(LuaWidget widget)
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

			SegmentRecyclerView recyclerView = (SegmentRecyclerView) ((RecyclerSegmentWidget) widget).getViewForAutomation();
			RecyclerSegmentWidget segmentUi2 = (RecyclerSegmentWidget) widget;
			int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			// Position 0 counts as the top whatever section or row the adapter puts there.
			if (firstVisibleItemPosition == 0) {
				segmentUi2.getScrollCallbacks().onScrolledToTop();
				JasmineAutomation.lock.notify();
			} else {
				recyclerView.addOnScrollListener(new ScrollToTopListener(this,segmentUi2));
				recyclerView.smoothScrollToPosition(0);
			}
		}
	}
}
