/*
 * Finds a child view inside a qd widget by section index and view index, taps the widget at that
 * child's position, then reports completion.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.dm;
import com.solvavo.api.ui.dn;
import com.solvavo.api.ui.dp;
import com.solvavo.api.ui.dr;
import com.solvavo.api.ui.qd;

import java.util.ArrayList;

final class ScrollToViewTask implements Runnable {

	ScrollToViewTask(AutomationDriver host, LuaWidget widget,
			int sectionIndex, int viewIndex) {
		this.host = host;
		this.widget = widget;
		this.sectionIndex = sectionIndex;
		this.viewIndex = viewIndex;
	}

	private LuaWidget widget;
	private int sectionIndex;
	private int viewIndex;

	private AutomationDriver host;

	@Override
	public final void run() {
		View nativeView = (View) this.widget.getWidget();
		if (this.widget instanceof qd) {
			dm scrollWidget = (dm) this.widget.getViewForAutomation();
			ArrayList sections = scrollWidget.gL();
			// A section index at or past the end skips the tap, for example index 3 with three
			// sections.
			if (sections.size() > this.sectionIndex) {
				dr section = (dr) sections.get(this.sectionIndex);
				dn container = section.gV();
				dp view = (dp) container.gN().get(
						this.viewIndex);
				// The key from gO() is looked up in the section's gU() map to find the native view
				// to scroll to.
				String key = view.gO();
				View viewToScroll = (View) section.gU().get(
						key);
				int[] scrollTo = new int[2];
				int[] widgetLoc = new int[2];
				// Both positions are screen coordinates, so the difference is relative to the
				// widget: a child at (300, 900) in a widget at (0, 600) gives a tap at (300, 300).
				viewToScroll.getLocationOnScreen(scrollTo);
				nativeView.getLocationOnScreen(widgetLoc);
				int xOffset = scrollTo[0] - widgetLoc[0];
				int yOffset = scrollTo[1] - widgetLoc[1];
				AutomationUtil.tap(nativeView, xOffset, yOffset);
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
