/*
 * Handles a tap on a row: the host handles the click and returns the checked state, a click
 * accessibility event is sent, and any item listener gets the row position and that state.
 */
package ui.flex;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class CheckableClickListener implements View.OnClickListener {

	CheckableClickListener(SegmentLayout segUI) {
		host = segUI;
	}

	public final void onClick(View view) {
		boolean checked = host.handleItemClick(view);
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		if (host.listener != null) {
			//get section and row index
			int[] rowInfo = host.findItemPosition(view);
			// The two position entries are passed in swapped order, index 1 first, and a null
			// position skips the callback.
			if (rowInfo != null) host.listener.onItemSelected(rowInfo[1], rowInfo[0], checked);
		}
	}

	private SegmentLayout host;

}
