/*
 * Selects a row of a tc widget's gi list and fires an item click with that row's view from the
 * adapter, then reports completion.
 */
package app.automation;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gi;
import com.solvavo.api.ui.gl;
import com.solvavo.api.ui.tc;

final class SelectItemTask implements Runnable {
	SelectItemTask(AutomationDriver host, LuaWidget widget,
			int index) {
		this.host = host;
		this.widget = widget;
		this.index = index;
	}

	private LuaWidget widget;
	private int index;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof tc) {
			gi list = (gi) this.widget.getViewForAutomation();
			gl itemAdpater = list.iD();
			// An index at or past getCount() does nothing. The index serves as both position and
			// id, and getView receives a null convertView and parent, so no recycled view is
			// reused.
			if (itemAdpater.getCount() > this.index) {
				list.setSelection(this.index);
				list.performItemClick(itemAdpater.getView(this.index,
						(View) null, (ViewGroup) null), this.index, this.index);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
