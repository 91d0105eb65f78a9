/*
 * Flips items of the cb group that a ph widget returns from lT(), chosen by position or by value,
 * then reports completion.
 */
package app.automation;

import android.widget.CompoundButton;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.cb;
import com.solvavo.api.ui.cf;
import com.solvavo.api.ui.ph;

import java.util.ArrayList;

final class ToggleCheckTask implements Runnable {
	ToggleCheckTask(AutomationDriver driver, LuaWidget widget,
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
		if (this.widget instanceof ph) {
			cb chkGroup = ((ph) this.widget).lT();
			ArrayList listItems = chkGroup.gi();
			// toggle inverts the current state, so running the task twice restores it. A Double
			// truncates to an index and is ignored at or past the end, and a String toggles every
			// item with that value.
			if (this.value instanceof Double) {
				int index = ((Double) this.value).intValue();
				if (listItems.size() > index)
					((CompoundButton) ((cf) listItems.get(index)).gk()).toggle();
			} else if (this.value instanceof String) {
				String name = (String) this.value;
				for (int i = 0; i < listItems.size(); i++)
					if (((cf) listItems.get(i)).value.equals(name))
						((CompoundButton) ((cf) listItems.get(i)).gk()).toggle();
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
