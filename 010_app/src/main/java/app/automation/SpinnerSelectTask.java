/*
 * Fires an item click on a ti widget's gq view for an item chosen by position or by value, using a
 * fresh adapter view, then reports completion.
 */
package app.automation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.gq;
import com.solvavo.api.ui.gu;
import com.solvavo.api.ui.ti;

final class SpinnerSelectTask implements Runnable {

	SpinnerSelectTask(AutomationDriver host, LuaWidget widget,
			Object value) {
		this.host = host;
		this.widget = widget;
		this.value = value;
	}

	private LuaWidget widget;

	private Object value;

	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof ti) {
			gq spinner = (gq) this.widget
					.getViewForAutomation();
			ArrayAdapter itemAdapter = spinner.gA();
			// A Double such as 2.5 truncates to 2 and is ignored at or past getCount(). A String
			// clicks every item whose value matches, in order, so duplicate values give several
			// clicks, each with the index as position and id.
			if (this.value instanceof Double) {
				int index = ((Double) this.value).intValue();
				if (itemAdapter.getCount() > index)
					spinner.performItemClick(itemAdapter.getView(index,
							(View) null, (ViewGroup) null), index, index);
			} else if (this.value instanceof String) {
				String name = (String) this.value;
				for (int i = 0; i < itemAdapter.getCount(); i++)
					if (((gu) itemAdapter.getItem(i)).value
							.equals(name))
						spinner.performItemClick(itemAdapter.getView(i,
								(View) null, (ViewGroup) null), i, i);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
