/*
 * Starts a widget animation with half the requested duration and detaches the animation-ended
 * callback. It edits the caller's params table in place: it halves the duration and moves the
 * ended callback into a new table. That table, together with this starter, goes to
 * AnimationCallbackRestorer.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * @ingroup forminternal
 * Animates a widget with half of the requested duration, holding back its
 * animation-ended callback until the follow-up animation.
 */
final class WidgetAnimationStarter implements Runnable {
	final LuaForm formController;
	final Object animParams;
	final LuaWidget widget;
	final Object target;
	final int index;

	WidgetAnimationStarter(LuaForm form, Object animParams, LuaWidget widget,
			Object target, int index) {
		this.formController = form;
		this.animParams = animParams;
		this.widget = widget;
		this.target = target;
		this.index = index;
	}

	public final void run() {
		Object obj = null;
		// The duration is rewritten in the caller's own table; 1.0 becomes 0.5 there.
		if ((obj = CommonUtil.convertValue(((LuaTable) animParams)
				.getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && obj != LuaNil.nil) {
			double value = (Double) obj;
			((LuaTable) animParams).setTable(
					LuaWidget.ATTR_WIDGET_ANIM_DURATION, value / 2.0D);
		}
		LuaTable callBacks = new LuaTable();
		obj = ((LuaTable) animParams)
				.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
		// The ended callback is copied into callBacks and then set to nil in the original table,
		// so setAnimationNow has no ended callback of its own and only the restorer holds it.
		if (obj != null && obj != LuaNil.nil) {
			callBacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED,
					((LuaTable) obj)
							.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
			((LuaTable) obj).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED,
					LuaNil.nil);
		}

		widget.setAnimationNow((LuaTable) animParams,
				new AnimationCallbackRestorer(this, callBacks));
	}
}
