package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Task that runs the first half of an animation on a widget;
 * the second half continues on the target widget
 */
final class HalfDurationAnimTask implements Runnable {

	final LuaForm form;
	final Object animTable;
	final LuaWidget widget;
	final Object target;
	final int position;

	HalfDurationAnimTask(LuaForm form, Object animTable, LuaWidget widget, Object target, int position) {
		this.form = form;
		this.animTable = animTable;
		this.widget = widget;
		this.target = target;
		this.position = position;
	}

	public final void run() {
		// The duration is halved in place on the shared table, which the second half reuses, so
		// 2.0 becomes 1.0 for each half.
		Object duration = CommonUtil.convertValue(((LuaTable)animTable)
				.getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1);
		if (duration != null && duration != LuaNil.nil) {
			//Each half runs for half of the duration
			duration = ((Double) duration) / 2;
			((LuaTable) animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, duration);
		}
		//Hold back the ended callback until the second half completes
        LuaTable heldCallbacks = new LuaTable();
        Object callbacks = null;
        // heldCallbacks is created even when there are no callbacks, so the completion handler always
        // receives a non-null table.
        if ((callbacks = ((LuaTable) animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null
                && callbacks != LuaNil.nil) {
            heldCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED,
                    ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable) callbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }

		widget.setAnimationNow((LuaTable) animTable, new AnimationCompleteHandler(this, heldCallbacks));
	}
}
