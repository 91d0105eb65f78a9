/*
 * Toggles the SwitchView behind a SwitchWidgetModel once, inverting its state, then reports
 * completion; other widget types are only reported.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SwitchView;
import com.solvavo.api.ui.SwitchWidgetModel;

final class ToggleTask implements Runnable {
	ToggleTask(AutomationDriver host, LuaWidget widget) {
		this.host = host;
		this.widget = widget;
	}

	private LuaWidget widget;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof SwitchWidgetModel) {
			SwitchView toggle = (SwitchView) this.widget.getViewForAutomation();
			toggle.toggle();
		}
		this.host.onAutomatedEventCompletion();
	}
}
