/*
 * Gives a box the focus skin when it gains focus and restores its normal skin when it loses it.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

final class FocusChangeHandler implements OnFocusChangeListener
{
	private CheckGroup owner;
	
	FocusChangeHandler(CheckGroup group)
	{
		this.owner = group;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
			this.owner.applyFocusSkin((TextView)v);
		else
			this.owner.applyNormalSkin((TextView)v);
	}
}
