/*
 * Starts a widget animation at half the requested duration, with its "ended" callback held aside
 * so AnimationEndListener, not the widget, receives it. Both changes are made in place in the data
 * table, so running the same task twice halves the duration again.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

final class WidgetAnimTask implements Runnable {
	final LuaWidget widget;
	final LuaForm form;
	final Object data;
	final Object callbackArg;
	final int index;

	WidgetAnimTask(final LuaForm form, final Object data,
			final LuaWidget widget, final Object callbackArg, final int index) {
		super();
		this.form = form;
		this.data = data;
		this.widget = widget;
		this.callbackArg = callbackArg;
		this.index = index;
	}

	@Override
	public final void run() {
		final Object h;
		if ((h = CommonUtil.convertValue(((LuaTable) this.data)
				.getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null
				&& h != LuaNil.nil) {
			// For example, a duration of 0.8 becomes 0.4; a null or nil converted duration leaves
			// the table untouched.
			final double n = (double) h / 2.0;
			((LuaTable) this.data)
					.setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, n);
		}
		final LuaTable luaTable = new LuaTable();
		final Object table;
		if ((table = ((LuaTable) this.data)
				.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null
				&& table != LuaNil.nil) {
			// The ended callback is copied into the new table and set to nil in the original
			// callbacks table, so the widget sees no ended callback of its own.
			luaTable.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) table)
					.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
			((LuaTable) table).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
		}
		this.widget.setAnimationNow((LuaTable) this.data,
				new AnimationEndListener(this, luaTable));
	}
}
