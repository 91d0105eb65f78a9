package com.solvavo.api.ui;

/**
 * 
 * This interface is used as onItemSelect event for the scroll list
 * 
 */
public interface OnItemSelectListener {

	/**
	 * Called with the selected item after a confirmed tap and when scroll animations end.
	 */
	public void onItemSelect(ScrollListView list, ListItem item);

}
