/*
 * Sets the selection of a pk widget's co list by position or by item value, without firing an item
 * click, then reports completion.
 */
package app.automation;

import android.widget.ArrayAdapter;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.co;
import com.solvavo.api.ui.cq;
import com.solvavo.api.ui.pk;

final class SetSelectionTask implements Runnable {

	SetSelectionTask(AutomationDriver driver, LuaWidget widget,
			Object value) {
		this.host = driver;
		this.widget = widget;
		this.value = value;
	}

	private LuaWidget widget;

	private Object value;

	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof pk) {
			co list = (co) this.widget.getViewForAutomation();
			ArrayAdapter itemAdapter = list.gA();
			// A Double is truncated, so 1.8 gives index 1, and it is ignored at or past
			// getCount(). A String selects each matching item in turn, so the last match stays
			// selected.
			if (this.value instanceof Double) {
				int index = ((Double) this.value).intValue();
				if (itemAdapter.getCount() > index)
					list.setSelection(index);
			} else if (this.value instanceof String) {
				String name = (String) this.value;
				for (int i = 0; i < itemAdapter.getCount(); i++)
					if (((cq) itemAdapter.getItem(i)).value
							.equals(name))
						list.setSelection(i);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
