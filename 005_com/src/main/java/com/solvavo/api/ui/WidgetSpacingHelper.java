package com.solvavo.api.ui;

import android.widget.LinearLayout;

/**
 * Applies a four-value box as padding or as margins, chosen by one global mirrored flag.
 */
public final class WidgetSpacingHelper {
	public static boolean mirrored = false;
	
	// the spacing goes to the layout as padding when mirrored is true, else to the params as margins
	public static void applyPaddingOrMargins(int boxComputer[], LinearLayout view, LinearLayout.LayoutParams params) {
		if(mirrored) {
			if(view != null) {
				view.setPadding(boxComputer[0], boxComputer[1], boxComputer[2], boxComputer[3]);
			}
		}
		else {
			if(params != null) {
				((android.view.ViewGroup.MarginLayoutParams) params).setMargins(boxComputer[0], boxComputer[1], boxComputer[2], boxComputer[3]);
			}
		}
	}
	
	/**
	 * Takes away boxComputer[1] + boxComputer[3]; for example 100 with box {5, 10, 5, 20} gives
	 * 70. Returns the value unchanged when mirrored or when the box is null.
	 */
	public static int subtractPadding(int left, int boxComputer[]) {
		if(mirrored || boxComputer==null) {
			return left;
		}
		left -= (boxComputer[1] + boxComputer[3]);
		return left;
	}
}
