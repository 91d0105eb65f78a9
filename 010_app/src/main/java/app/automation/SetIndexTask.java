/*
 * Passes the index to h on a tk widget's hn automation view, then reports completion; other widget
 * types are only reported.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.tk;

final class SetIndexTask implements Runnable {

	private int index;
	private LuaWidget widget;
	private AutomationDriver host;

	SetIndexTask(AutomationDriver driver, LuaWidget widget, int index) {
		this.host = driver;
		this.widget = widget;
		this.index = index;
	}

	@Override
	public final void run() {
		if (this.widget instanceof tk) {
			hn segment = (hn) this.widget
					.getViewForAutomation();
			segment.h(this.index);
		}
		this.host.onAutomatedEventCompletion();

	}
}
