/*
 * Clicks one row of a SegmentUI2 widget for an automation script, taking the row from a Lua table
 * of section and row numbers. run() holds JasmineAutomation.lock and calls notify on it so that a
 * thread waiting on that lock can resume, and it notifies before each throw for the same reason.
 * The recycler, list and page forms of the segment each find and click the row in their own way.
 * run() releases the waiter itself on every path except two: an off-screen recycler row is handed
 * to ClickRowScrollListener, and a pager row is clicked and notified in a task posted for later.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/*class which implements clicking the sub-widget of a particular row of the Segment */
final class ClickSegmentRow implements Runnable {
	private LuaWidget widget;
	private LuaTable table;
	
	ClickSegmentRow(LuaTable table, LuaWidget widget) {
		this.table = table;
		this.widget = widget;
	}
	@SuppressWarnings("unchecked")
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			int section =0;
			int row = 0;
			// A one-element table names a row in section 0; otherwise the first two elements are
			// section and row. Lua numbers arrive as Double and are truncated, so {3} gives
			// section 0, row 3 and {1, 2.7} gives section 1, row 2.
			Vector v = table.list;
			if(v.size() == 1) 
				row = ((Double) v.get(0)).intValue();
			else {
				section =  ((Double) v.get(0)).intValue();
				row = ((Double) v.get(1)).intValue();
			}
			
			// intern() lets the reference check match the literal's text. A null or wrong-type
			// widget releases the waiter and returns with nothing clicked.
			if (widget==null||widget.getType().intern()!= "SegmentUI2" ) {
				JasmineAutomation.lock.notify();
				return ;
			}
			else{
				if (widget instanceof RecyclerSegmentWidget) {
					SegmentRecyclerView recyclerView =(SegmentRecyclerView) widget.getViewForAutomation();
					int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					// Maps section and row to the adapter's flat position; -1 is treated as a row
					// beyond the loaded data.
					int scrollTo = ((RecyclerSegmentWidget) widget).getSegmentAdapter().toAdapterPosition(section,row);
					if(scrollTo == -1){
						JasmineAutomation.lock.notify();
						throw new LuaError(204,
								"Jasmine Exception",
								"The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
					}
					else if ((scrollTo < firstVisibleItemPosition)||(scrollTo > lastVisibleItemPosition)) {
						// When the target is off screen, e.g. visible 4..9 and target 12, the row
						// has no view yet, so ClickRowScrollListener is given this runnable and
						// the position, and the method returns without notifying.
						recyclerView.addOnScrollListener(new ClickRowScrollListener(this, scrollTo));
						recyclerView.smoothScrollToPosition(scrollTo);
						return;
					}
					// Inside the visible range the row's view holder is bound, so its item view is
					// clicked straight away.
					RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(scrollTo);
					viewHolder.itemView.performClick();
					JasmineAutomation.lock.notify();
				}
				else if (widget instanceof ListSegmentWidget) {
					// The list form keeps a view for each row of each section, so the row is
					// fetched by index and clicked with no scrolling.
					SegmentListView segmentUi1View = (SegmentListView) widget.getViewForAutomation();
					Vector<SegmentListView.SectionView> dataWidgetViewList = segmentUi1View.getSectionViews();
					final SegmentListView.SectionView dataWidgetView = dataWidgetViewList.get(section);
					View dataWidgetChild = (View) ((SegmentListView.SectionView) segmentUi1View.getSectionViews().get(section)).getRowViews().get(row);
					
					//viewlocation
					int[] viewLocation = new int[2];
					int[] viewLocation1= new int[2];
					segmentUi1View.getLocationOnScreen(viewLocation);
					dataWidgetChild.getLocationOnScreen(viewLocation1);
				    //viewlocation
					
					((ViewGroup)dataWidgetView.getRowViews().get(row)).performClick();
					
					JasmineAutomation.lock.notify();
				}
				else if(widget instanceof PageSegmentWidget) {
					SegmentPagerView widgetView = (SegmentPagerView) widget.getViewForAutomation();
					// Turns section and row into the pager's page index; -1 means no such row, and
					// the waiter is released with no click.
					int index = WidgetPathUtil.flatRowIndex(((PageSegmentWidget)widget).getSections(), section, row);
					if (index == -1) {
						JasmineAutomation.lock.notify();
						return;
					}
					if(widgetView.viewPager.getCurrentItem()!=index) {
						// Jumps to the page without animation.
						widgetView.viewPager.setCurrentItem(index, false);
					}
					PageSegmentWidget segmentUi1 = (PageSegmentWidget) widget;
					// The page's views are read only after a 500 ms delay on the main handler; the
					// posted task takes the lock again, clicks the first child of the container's
					// first child and then notifies.
					KonyMain.getMainHandler().postDelayed(new Runnable(){
						private PageSegmentWidget object = segmentUi1;
						public void run()
						{
							synchronized(JasmineAutomation.lock)
							{
								ViewGroup vg=(ViewGroup)object.getPageView().getContainer().getChildAt(0);
								vg.getChildAt(0).performClick();
								JasmineAutomation.lock.notify();
							}
						}
					},500);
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
