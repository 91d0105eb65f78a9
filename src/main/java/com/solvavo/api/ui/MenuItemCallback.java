/*
 * Single-method interface that hands a MenuItem to onMenuItemClick.
 */
package com.solvavo.api.ui;

public interface MenuItemCallback {
	public void onMenuItemClick(MenuItem item);
}
