/*
 * Holds one tab's content view and, after its own measure, tells each Cleanable child how much
 * height is left below the tab bar, then measures that child again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.automation.Cleanable;

final class TabContentLayout extends LinearLayout {
	private TabEntry tabEntry;
	
	TabContentLayout(TabEntry tabEntry, Context cxt) {
		super(cxt);
		this.tabEntry = tabEntry;
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		View vg = tabEntry.tabBar;
		
		if (vg.getParent() instanceof Cleanable) {
			int cnt = getChildCount();
			View v = null;
			
			for (int j = 0; j < cnt; j++) {
				v = getChildAt(j);
				// Available height is the bar's measured height minus the tab height and the 6dp
				// tab line; for example, 600 − 128 − 12 = 460 pixels at density 2.
				if (v instanceof Cleanable) {
					((Cleanable) v).setAvailableHeight(vg.getMeasuredHeight()
							- tabEntry.tabBar.tabHeight - Skin.dpToPx(6));
					v.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}
}
