package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.jv;
import com.solvavo.api.ui.uq;

final class SeekBarProgressTask implements Runnable {

	private int progress;
	private LuaWidget widget;
	private AutomationDriver host;

	SeekBarProgressTask(AutomationDriver driver, LuaWidget widget,
			int progress) {
		this.host = driver;
		this.widget = widget;
		this.progress = progress;
	}

	@Override
	public final void run() {
		if (this.widget instanceof uq) {
			uq seekBar = (uq) this.widget;
			seekBar.afs = true;
			jv progressBar = (jv) seekBar
					.getViewForAutomation();
			progressBar.setProgress(this.progress);
			// Setting progress in code does not fire the stop-tracking callback, so it is called
			// directly; skipped when nK() returns null.
			if (seekBar.nK() != null)
				seekBar.nK().onStopTrackingTouch(
						(jv) seekBar.getViewForAutomation());

		}

		AutomationDriver.finishTask(this.host);
	}
}
