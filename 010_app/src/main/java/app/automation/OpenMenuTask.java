/*
 * Opens the options menu of the current activity context, then reports completion to the driver.
 */
package app.automation;

import com.solvavo.android.KonyMain;

final class OpenMenuTask implements Runnable {
	OpenMenuTask(AutomationDriver host) {
		this.host = host;
	}

	private AutomationDriver host;

	@Override
	public final void run() {
		KonyMain.getActContext().openOptionsMenu();
		this.host.onAutomatedEventCompletion();
	}
}
