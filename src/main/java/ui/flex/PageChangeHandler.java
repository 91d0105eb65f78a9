/*
 * Keeps the owner's dots and selection in step with the pager. On each page selection it moves the
 * active dot image from the old page to the new one and records the page. When scrolling settles,
 * it reports the page to the page listener unless the scroll was started from code.
 */
package ui.flex;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class PageChangeHandler implements ViewPager.OnPageChangeListener {
    
    private SegPageIndicator owner;
    
    PageChangeHandler(SegPageIndicator owner) {
        this.owner = owner;
    }

	@Override
	public final void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			// An idle state that ends a scroll started by setRange or scrollToPosition only clears
			// the flag, so code-driven moves raise no page event.
			if (owner.programmaticScroll) {
				owner.programmaticScroll = false;
				return;
			}
			if (owner.pageEventListener != null) {
				owner.pageEventListener.onPageChanged(owner.currentPage);
			}
			break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//not needed
	}

	@Override
	public final void onPageSelected(int position) {
		if (owner.indicatorLayout != null) {
			// Pages at or past dotCount have no dot to repaint.
			if (owner.currentPage < owner.dotCount) {
		        ((ImageView)owner.indicatorLayout.getChildAt(owner.currentPage)).setImageDrawable(owner.inactiveDrawable);
			}
			if (position < owner.dotCount) {
		        ((ImageView)owner.indicatorLayout.getChildAt(position)).setImageDrawable(owner.activeDrawable);
			}
		}
		if (owner.selectable) {
		    int numPresented = owner.pager.getChildCount();
		    // Example: with 3 pages held by the pager the limit is 3 / 2 = 1, so a selected index
		    // of 2 and a new position of 4 differ by 2 and the selected view reference is dropped.
		    if (Math.abs(owner.adapter.selectedIndex - position) > (numPresented / 2)) owner.selectedView = null;
		}
		owner.currentPage = position;
	}

}
