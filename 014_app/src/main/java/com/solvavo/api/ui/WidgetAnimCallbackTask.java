/*
 * Starts a widget's animation and records the widget's position in the form's
 * animatedWidgetIndices, skipping the record when indexOfWidget returns -1. The end listener holds
 * this task so it can hand the form and widget back when the animation ends.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class WidgetAnimCallbackTask implements Runnable {
	final LuaWidget widget;
	private Object data;
	final LuaForm form;

	WidgetAnimCallbackTask(final LuaForm form, final LuaWidget widget,
			final Object data) {
		super();
		this.form = form;
		this.widget = widget;
		this.data = data;
	}

	@Override
	public final void run() {
		final int m;
		if ((m = this.form.indexOfWidget(this.widget)) != -1) {
			this.form.animatedWidgetIndices.add(m);
		}
		this.widget.setAnimationNow((LuaTable) this.data,
				new WidgetAnimationEndListener(this));
	}
}
