/*
 * Base for SegPageIndicator's page adapters. It holds the selected page index, -1 for none, and
 * the indicator image names, which are copied from the owner when created and changed by the
 * setters. It also holds the shared step that marks a tapped page view selected and notifies the
 * owner's selection listener.
 */
package ui.flex;

import android.support.v4.view.PagerAdapter;
import android.view.View;

abstract class SegPagerAdapter extends PagerAdapter {
    
	protected int selectedIndex = -1;
	protected String activeImageName, inactiveImageName;

	final SegPageIndicator owner;
	protected boolean selectable;
	
	public SegPagerAdapter(SegPageIndicator segUI) {
		super();
		owner = segUI;
		inactiveImageName = owner.inactiveImageName;
		activeImageName = owner.activeImageName;
	}
	
	protected final void notifySelected(View newView, int section, int row, boolean checked) {
		newView.getTag();
		// When selectable, the owner's previous selected view is cleared before the new one is
		// marked, so at most one stays highlighted; the listener is called either way.
		if (selectable) {
			if (owner.selectedView != null) {
				//reset current view to normal
				owner.selectedView.setSelected(false);
			}
			//change selected view
			newView.setSelected(true);
			owner.selectedView = newView;
		}
		if (owner.selectionListener != null) {
			owner.selectionListener.onItemSelected(section, row, checked);
		}
	}
	
	public final void setActiveImageName(String activeImageName) {
		this.activeImageName = activeImageName;
	}
	
	public final void setInactiveImageName(String inactiveImageName) {
		this.inactiveImageName = inactiveImageName;
	}

}
