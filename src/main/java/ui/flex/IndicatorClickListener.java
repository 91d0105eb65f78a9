/*
 * Moves the owner's pager, with animation, to the page index that addDots stored as the tapped
 * dot's tag.
 */
package ui.flex;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener {
    
    private SegPageIndicator owner;
    
    IndicatorClickListener(SegPageIndicator owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(View v) {
		int index = (Integer) v.getTag();
		owner.pager.setCurrentItem(index, true);
	}
}
