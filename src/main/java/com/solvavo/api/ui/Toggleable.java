/*
 * Declares a callback that receives the new checked state.
 */
package com.solvavo.api.ui;

public interface Toggleable 
{
	public void onToggled(boolean isChecked);
}
