/*
 * Empties the text of a vq or vz widget's editable view, then reports completion to the driver;
 * widgets of other types are skipped but still reported.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.mb;
import com.solvavo.api.ui.vq;
import com.solvavo.api.ui.vz;

final class ClearTextTask implements Runnable {
	ClearTextTask(AutomationDriver host, LuaWidget widget) {
		this.host = host;
		this.widget = widget;
	}

	private LuaWidget widget;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget != null && this.widget instanceof vq
				|| this.widget instanceof vz) {
			mb editText = (mb) this.widget.getViewForAutomation();
			editText.kM().setText("");
		}
		this.host.onAutomatedEventCompletion();
	}
}
