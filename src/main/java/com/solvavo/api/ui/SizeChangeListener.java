package com.solvavo.api.ui;

/**
 * Callback for size changes.
 */
public interface SizeChangeListener {
	/**
	 * Reports a width change as the new value followed by the previous one.
	 */
	public void onSizeChanged(int new_w, int old_w);
}
