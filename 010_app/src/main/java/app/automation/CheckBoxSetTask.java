/*
 * Checks items in a ug widget's item list, chosen by position or by value, then reports completion
 * to the AutomationDriver it was built with. Items are only ever set checked here, never cleared.
 */
package app.automation;

import android.widget.CompoundButton;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jb;
import com.solvavo.api.ui.jd;
import com.solvavo.api.ui.ug;

import java.util.ArrayList;

final class CheckBoxSetTask implements Runnable {

	CheckBoxSetTask(AutomationDriver driver, LuaWidget widget,
			Object value) {
		this.host = driver;
		this.widget = widget;
		this.value = value;
	}

	private AutomationDriver host;

	private LuaWidget widget;

	private Object value;

	@Override
	public final void run() {
		if (this.widget instanceof ug) {
			jb chkBox = (jb) ((ug) this.widget)
					.getViewForAutomation();
			ArrayList checkList = chkBox.gi();
			// A Double picks by position, so 2.9 truncates to index 2, and an index at or past the
			// list size is ignored. A String checks every item whose value equals it, so duplicate
			// values are all checked.
			if (this.value instanceof Double) {
				int index = ((Double) this.value).intValue();
				if (checkList.size() > index)
					((CompoundButton) ((jd) checkList.get(index)).ju()).setChecked(true);
			} else if (this.value instanceof String) {
				String name = (String) this.value;
				for (int i = 0; i < checkList.size(); i++)
					if (((jd) checkList.get(i)).value.equals(name))
						((CompoundButton) ((jd) checkList.get(i)).ju()).setChecked(true);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
