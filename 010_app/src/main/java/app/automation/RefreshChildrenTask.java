/*
 * For a tt widget, walks the children of its ih view. In each non-null child's adapter it finds
 * items whose alQ equals keyList's entry at that child's position and passes each match to l and
 * a, then reports completion.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ih;
import com.solvavo.api.ui.ik;
import com.solvavo.api.ui.tt;
import com.solvavo.api.ui.xy;
import com.solvavo.api.ui.yc;

import java.util.Vector;

final class RefreshChildrenTask implements Runnable {
	RefreshChildrenTask(AutomationDriver driver, LuaWidget widget,
			Vector keyList) {
		this.host = driver;
		this.widget = widget;
		this.keyList = keyList;
	}

	private LuaWidget widget;
	private Vector keyList;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof tt) {
			ih vListWidget = (ih) this.widget
					.getViewForAutomation();
			for (int i = 0; i < vListWidget.getChildCount(); i++) {
				xy segRenderer = (xy) vListWidget
						.getChildAt(i);
				if (segRenderer != null) {
					yc listAdapter = (yc) segRenderer
							.getAdapter();
					for (int j = 0; j < listAdapter.oj(); j++) {
						ik renderer = (ik) segRenderer
								.getAdapter().getItem(j);
						// keyList is indexed by child position, so it needs an entry for every
						// child. Two items matching one key are both passed on.
						if (renderer.alQ.equals(this.keyList.get(i))) {
							vListWidget.l(i, j);
							vListWidget.a(segRenderer, renderer);
						}
					}
				}
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
