/*
 * Selects a position in the fd list that an sb widget returns from mY(), then fires an item click
 * with a fresh adapter view and reports completion.
 */
package app.automation;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.fd;
import com.solvavo.api.ui.fj;
import com.solvavo.api.ui.sb;

final class SelectSpinnerItemTask implements Runnable {

	SelectSpinnerItemTask(AutomationDriver host, LuaWidget widget,
			int index) {
		this.widget = widget;
		this.index = index;
		this.host = host;
	}

	private LuaWidget widget;
	private int index;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof sb) {
			fd list = (fd) ((sb) this.widget)
					.mY();
			fj itemAdpater = list.ic();
			// With 4 items, any index of 4 or more is ignored; a valid index is passed as both
			// position and id.
			if (itemAdpater.getCount() > this.index) {
				list.setSelection(this.index);
				list.performItemClick(itemAdpater.getView(this.index,
						(View) null, (ViewGroup) null), this.index, this.index);
			}
		}
		this.host.onAutomatedEventCompletion();

	}
}
