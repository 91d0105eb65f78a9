package com.solvavo.api.ui;

/**
 * The listener is notified when the selection is changed on a check group.
 */
public interface CheckGroupListener
{
	/**
	 * Called after any user-driven check change.
	 */
	void onSelectionChanged();
}
