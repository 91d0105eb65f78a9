/*
 * A RelativeLayout that re-skins its owner's skinTarget on each drawable state change, falling
 * back to defaultSkin for any missing skin.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

final class PressStateLayout
	extends RelativeLayout
{
	private CollapsibleTabView.ButtonHolder owner;

	PressStateLayout(final CollapsibleTabView.ButtonHolder owner, final Context ctxt) {
		super(ctxt);
		this.owner = owner;
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed or focused wins over selection, so a pressed selected holder shows focusSkin.
		if(!isPressed() && !isFocused()) {
			if(owner.selected) {
				if(owner.selectedSkin != null)
					owner.selectedSkin.applyTo(owner.skinTarget);
				else
					owner.defaultSkin.applyTo(owner.skinTarget);
			} else {
				if(owner.normalSkin != null)
					owner.normalSkin.applyTo(owner.skinTarget);
				else
					owner.defaultSkin.applyTo(owner.skinTarget);
			}
		} else {
			if(owner.focusSkin != null) {
				owner.focusSkin.applyTo(owner.skinTarget);
			} else {
				owner.defaultSkin.applyTo(owner.skinTarget);
			}
		}
	}
}
