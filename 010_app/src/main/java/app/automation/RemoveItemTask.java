/*
 * Opens the options menu, then, if at() returns a handler, passes each entry of au() whose gl
 * equals itemId to that handler's b. Completion is reported whether or not a handler was found.
 */
package app.automation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ie;
import com.solvavo.api.ui.if_;

import java.util.Vector;

final class RemoveItemTask implements Runnable {
	RemoveItemTask(AutomationDriver driver, String itemId) {
		this.host = driver;
		this.itemId = itemId;
	}

	private String itemId;
	private AutomationDriver host;

	@Override
	public final void run() {
		KonyMain.getActContext().openOptionsMenu();
		if_ menuHandler = KonyMain.getActContext().at();
		if (menuHandler != null) {
			Vector optionsMenu = KonyMain.getActContext().au();
			for (int i = 0; i < optionsMenu.size(); i++) {
				ie item = (ie) optionsMenu.elementAt(i);
				if (item.gl.equals(this.itemId))
					menuHandler.b(item);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
