/*
 * Sets a SliderWidget2's progress through its automation view, fires the listener's
 * onStopTrackingTouch, then reports completion.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SliderWidget;
import com.solvavo.api.ui.SliderWidget2;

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
		if (this.widget instanceof SliderWidget2) {
			SliderWidget2 seekBar = (SliderWidget2) this.widget;
			// userSeeking is set before setProgress, so anything that reads the flag during the
			// progress change sees it set.
			seekBar.userSeeking = true;
			SliderWidget progressBar = (SliderWidget) seekBar
					.getViewForAutomation();
			progressBar.setProgress(this.progress);
			// With no listener, only the progress value changes.
			if (seekBar.getSeekBarChangeListener() != null)
				seekBar.getSeekBarChangeListener().onStopTrackingTouch(
						(SliderWidget) seekBar.getViewForAutomation());

		}

		this.host.onAutomatedEventCompletion();
	}
}
