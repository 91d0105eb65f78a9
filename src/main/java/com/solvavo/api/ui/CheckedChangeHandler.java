/*
 * Reacts to a box being checked or unchecked: a checked box gets the focus skin and an unchecked
 * one gets the normal skin. Afterwards, the group's CheckGroupListener is told unless
 * suppressNotify is set.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class CheckedChangeHandler implements OnCheckedChangeListener
{
	private CheckGroup owner;
	
	CheckedChangeHandler(CheckGroup owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		CheckItem item = (CheckItem) buttonView.getTag();
		
		if (isChecked)
			this.owner.applyFocusSkin(item.checkBox);
		else
			this.owner.applyNormalSkin(item.checkBox);
    		
    	// Skins change even while suppressed; only the notification is skipped.
    	if (this.owner.suppressNotify == false && this.owner.listener != null)
    	{
    		CheckGroupListener listener = this.owner.listener;
    		buttonView.getTag();
    		listener.onSelectionChanged();
    	}
	}
}
