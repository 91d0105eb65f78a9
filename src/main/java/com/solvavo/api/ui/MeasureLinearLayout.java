/*
 * A LinearLayout for a tab holder that, after its own measure pass, tells a FlexNativeView content
 * view how much height is left below the header and then measures that content view with the same
 * specs.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import app.animation.FlexNativeView;

final class MeasureLinearLayout
	extends LinearLayout
{
	private CollapsibleTabView.ButtonHolder owner;

	MeasureLinearLayout(final CollapsibleTabView.ButtonHolder owner, final Context ctxt) {
		super(ctxt);
		this.owner = owner;
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Older platforms size against the widget itself unless the content view is in use
		if(KonyMain.platformVersion < 8400 && !owner.widget.useContentView) {
			if (owner.widget.getParent() instanceof FlexNativeView && owner.content != null && owner.content.getContentView() instanceof FlexNativeView) {
				((FlexNativeView)owner.content.getContentView()).setAvailableHeight(owner.widget.getMeasuredHeight() - owner.header.getMeasuredHeight());
			}
		} else if (owner.widget.contentView.getParent() instanceof FlexNativeView && owner.content != null && owner.content.getContentView() instanceof FlexNativeView) {
			((FlexNativeView)owner.content.getContentView()).setAvailableHeight(owner.widget.contentView.getMeasuredHeight() - owner.header.getMeasuredHeight());
			((FlexNativeView) owner.content.getContentView()).setFlexLayoutMode(owner.widget.layoutMode);
		}
		// The content view is measured after any available-height update, so a flex content view
		// lays out against the new height.
		owner.content.getContentView().measure(widthMeasureSpec, heightMeasureSpec);
	}
}
