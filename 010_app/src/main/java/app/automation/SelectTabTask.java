/*
 * Finds each tab in an lq tab bar whose kC() equals tabId, taps the matching tab widget child at
 * offset (0, 0), then reports completion.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.lq;
import com.solvavo.api.ui.ls;

final class SelectTabTask implements Runnable {

	SelectTabTask(AutomationDriver host, LuaWidget widget,
			String tabId) {
		this.host = host;
		this.widget = widget;
		this.tabId = tabId;
	}

	private LuaWidget widget;
	private String tabId;
	private AutomationDriver host;

	@Override
	public final void run() {
		View tabBar = (View) this.widget
				.getWidget();
		if (tabBar instanceof lq) {
			for (int i = 0; i < ((lq) tabBar).kB().size(); i++) {
				ls entry = (ls) ((lq) tabBar)
						.kB().get(i);
				if (entry.kC().equals(this.tabId)) {
					// An entry's position in kB() is used as the child index in the tab widget, so
					// the two must share an order. Duplicate ids tap each matching tab.
					View tab = (View) ((lq) this.widget
							.getWidget()).getTabHost().getTabWidget().getChildAt(i);
					AutomationUtil.tap(tab, 0.0F, 0.0F);
				}
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
