/*
 * Scrolls a SegmentUI2 so that a given row comes into view, with no click or read. The row comes
 * from a Lua table of section and row numbers. run() holds JasmineAutomation.lock and notifies it
 * when the scroll is done; for an off-screen row in the recycler form, that notify waits until an
 * inline scroll listener sees the list go idle. The list and page forms scroll and notify straight
 * away, and a wrong widget type raises a LuaError after notifying.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/*class which on execution scrolls to a particular row in the segment*/
final class ScrollToSegmentRow implements Runnable {
	private LuaWidget widget;
	private LuaTable table;

	ScrollToSegmentRow(LuaTable table, LuaWidget widget) {
		this.table = table;
		this.widget = widget;
	}
	@SuppressWarnings("unchecked")
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			int section =0;
			int row = 0;
			// One element names a row in section 0; two name the section and then the row, e.g.
			// {1, 5} is section 1, row 5.
			Vector v = table.list;
			if(v.size() == 1) 
				row = ((Double) v.get(0)).intValue();
			else {
				section =  ((Double) v.get(0)).intValue();
				row = ((Double) v.get(1)).intValue();
			}
			
			// Unlike the click and read runnables, a wrong widget type here raises an error rather
			// than returning quietly.
			if (widget==null||widget.getType().intern()!= "SegmentUI2" ) {
				JasmineAutomation.lock.notify();
				throw new LuaError(208,
						"jasmineException",
						"The widgettype mentioned in the widgetpath doesnot comply with the API being used."
						);
			}
			else{
				if (widget instanceof RecyclerSegmentWidget) {
					SegmentRecyclerView recyclerView =(SegmentRecyclerView) widget.getViewForAutomation();
					int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					int scrollTo = ((RecyclerSegmentWidget) widget).getSegmentAdapter().toAdapterPosition(section,row);
					if(scrollTo == -1){
						JasmineAutomation.lock.notify();
						throw new LuaError(204,
								"Jasmine Exception",
								"The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
					}
					else if ((scrollTo < firstVisibleItemPosition)||(scrollTo > lastVisibleItemPosition)) {
						// The listener is added before the scroll starts so that it cannot miss
						// the end of it.
						recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
								synchronized (JasmineAutomation.lock) {
									// State 0 is RecyclerView's idle state; the listener removes
									// itself so that later scrolls do not call notify again.
									if(newState==0){
										recyclerView.removeOnScrollListener(this);
										JasmineAutomation.lock.notify();
									}
								}
							}
						});
						recyclerView.smoothScrollToPosition(scrollTo);
					}
					else
					{
						// The row is already visible, so nothing moves.
						JasmineAutomation.lock.notify();
					}
				}
				else if (widget instanceof ListSegmentWidget) {
					SegmentListView segmentUi1View = (SegmentListView) widget.getViewForAutomation();
					Vector<SegmentListView.SectionView> dataWidgetViewList = segmentUi1View.getSectionViews();
					final SegmentListView.SectionView dataWidgetView;
					View dataWidgetChild;
					// Vector.get throws ArrayIndexOutOfBoundsException for a bad section index;
					// the waiter is released before the exception goes on to the caller.
					try {
						dataWidgetView = dataWidgetViewList.get(section);
						dataWidgetChild=(View) dataWidgetView.getRowViews().get(row);
					} catch (ArrayIndexOutOfBoundsException e) {
						JasmineAutomation.lock.notify();
						throw e;
					}

					//viewlocation
					int[] viewLocation = new int[2];
					int[] viewLocation1= new int[2];
					segmentUi1View.getLocationOnScreen(viewLocation);
					dataWidgetChild.getLocationOnScreen(viewLocation1);
				    //viewlocation
					
					((SegmentListView.RowScroller)widget.getViewForAutomation()).scrollToRow(dataWidgetChild);
					
					JasmineAutomation.lock.notify();
				}
				else if(widget instanceof PageSegmentWidget) {
					SegmentPagerView widgetView = (SegmentPagerView) widget.getViewForAutomation();
					// An index of -1, or one equal to the current page, leaves the pager where it
					// is.
					int index = WidgetPathUtil.flatRowIndex(((PageSegmentWidget)widget).getSections(), section, row);
					if(index != -1 && widgetView.viewPager.getCurrentItem()!=index) {
						widgetView.scrollToPosition(index);
						// selectPage is called after scrollToPosition so that the page listener
						// also hears of the new page.
						widgetView.getPageListener().selectPage(index);
					}
					// Notifies without waiting for the pager's scroll to finish.
					JasmineAutomation.lock.notify();
				}
				else {
					JasmineAutomation.lock.notify();
	                throw new LuaError(208,
	            			"jasmineException",
			                    "The widgettype mentioned in the widgetpath doesnot comply with the API being used."
			                    );
				}
			}
		}
	}
}
