/*
 * Reads the value held by one row of a SegmentUI2 widget and hands it back through the caller's
 * result array. The row is picked from a Lua table of section and row numbers, and the value goes
 * into result[0]; when no row is found, result[0] is left as it was. run() holds
 * JasmineAutomation.lock and notifies it once the value is in place, so the caller should read
 * result[0] only after that wakeup. Off-screen recycler rows are handed to ReadRowScrollListener,
 * and pager rows are read in a task posted for later.
 */
package ny0k;

import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/*class which on executing fetches the value of the sub-widget from specified row in a particular Segment*/
final class ReadSegmentRowValue implements Runnable{
	private LuaWidget widget;
	private LuaTable table;
	/**
	 * Output slot shared with the caller; only index 0 is written.
	 */
	final Object[] result ;
	
	ReadSegmentRowValue(LuaTable table, LuaWidget widget,Object[] result){
		this.table=table;
		this.widget=widget;
		this.result=result;
	}
	@SuppressWarnings("unchecked")
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			int section =0;
			int row = 0;
			// {4} means section 0, row 4; {2, 1} means section 2, row 1. Numbers are Lua doubles
			// truncated to int.
			Vector v = table.list;
			if(v.size() == 1) 
				row = ((Double) v.get(0)).intValue();
			else {
				section =  ((Double) v.get(0)).intValue();
				row = ((Double) v.get(1)).intValue();
			}
			// A null or non-SegmentUI2 widget releases the waiter quietly and leaves result[0]
			// untouched.
			if (widget==null||widget.getType().intern()!= "SegmentUI2" ) {
				JasmineAutomation.lock.notify();
				return ;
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
					else if (firstVisibleItemPosition == -1) {
						// No row is laid out (the list is hidden or has no size), so it can't scroll and
						// no idle state would come: the row has no view, and result[0] stays empty.
						JasmineAutomation.lock.notify();
					}
					else if ((scrollTo < firstVisibleItemPosition)||(scrollTo > lastVisibleItemPosition)) {
						// The target row has no bound view yet, so ReadRowScrollListener gets this
						// runnable, the view and the position; this path returns without
						// notifying.
						recyclerView.addOnScrollListener(new ReadRowScrollListener(this,recyclerView,scrollTo));
						recyclerView.smoothScrollToPosition(scrollTo);
					}
					else
					{
						// For a visible row, the bound holder already carries the row's value.
						SegmentAdapter.RowViewHolder viewHolder = (SegmentAdapter.RowViewHolder) (recyclerView.findViewHolderForAdapterPosition(scrollTo));
						result[0]=viewHolder.rowValue;
						JasmineAutomation.lock.notify();
					}
				}
				else if (widget instanceof ListSegmentWidget) {
					// The list form is read from the segment's data, not its views, so no
					// scrolling is needed; an out-of-range section or row leaves result[0] as it
					// was but still notifies.
					ListSegmentWidget segmentUi1 = (ListSegmentWidget) widget;
					Vector<SegmentData.Section> dataWidgetLists = segmentUi1.getSections();
					if(dataWidgetLists.size()>section){
						SegmentData.Section dataWidgetList = dataWidgetLists.get(section);
						Vector<SegmentRowData.Row> widgetIndexes = dataWidgetList.getRows();
						if(widgetIndexes.size()>row){
							SegmentRowData.Row widgetIdentifierInfo = widgetIndexes.get(row);
							 result[0]=widgetIdentifierInfo.getValue();
						}
					}
					JasmineAutomation.lock.notify();
				}
				else if(widget instanceof PageSegmentWidget) {
					SegmentPagerView widgetView = (SegmentPagerView) widget.getViewForAutomation();
					PageSegmentWidget segmentUi1 = (PageSegmentWidget) widget;
					// -1 means section and row fall outside the pager's rows; the waiter is
					// released with no value.
					int index = WidgetPathUtil.flatRowIndex(((PageSegmentWidget)widget).getSections(), section, row);
					if (index == -1) {
						JasmineAutomation.lock.notify();
						return;
					}
					if(widgetView.viewPager.getCurrentItem()!=index) {
						// Moves the pager only when it is on another page.
						widgetView.scrollToPosition(index);
					}
					// After a 500 ms delay, the posted task takes the lock, reads the value from
					// the tag of the container's first view, stores it and notifies.
					KonyMain.getMainHandler().postDelayed(new Runnable(){
						private PageSegmentWidget object = segmentUi1;
						public void run()
						{
							synchronized(JasmineAutomation.lock)
							{
									ViewGroup vg=(ViewGroup)object.getPageView().getContainer().getChildAt(0);
								PageSegmentWidget.PageAdapter.PageHolder holder=(PageSegmentWidget.PageAdapter.PageHolder)(vg.getChildAt(0).getTag());
								result[0]=holder.getValue();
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
