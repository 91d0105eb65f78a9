/*
 * Starts the first half of a two-step widget animation. It halves the animation's duration and
 * moves the script's ended callback out of the animation into a held table. It then plays the
 * animation on the widget with an AnimationEndCallback, which later swaps in the target and
 * replays with the held callback. Example: a duration of 1.0 becomes 0.5 for each half.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

final class AnimationPrepareRunnable implements Runnable {

	final LuaForm form;
	final Object animation;
	final LuaWidget widget;
	final Object target;
	final int index;

	AnimationPrepareRunnable(LuaForm form, Object animation, LuaWidget widget, Object target, int index) {
		this.form = form;
		this.animation = animation;
		this.widget = widget;
		this.target = target;
		this.index = index;
	}

	@Override
	public final void run() {
		Object table;
        // Only a duration that converts to a number is halved; a missing or nil duration is left
        // alone, and the Double cast assumes the conversion yields a Double.
        if ((table = CommonUtil.convertValue(((LuaTable)this.animation).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && table != LuaNil.nil) {
             double v = ((Double)table).doubleValue() / 2.0d;
             ((LuaTable)this.animation).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, v);
        }
        // Stays empty when the animation has no callbacks table, and the end callback then sets
        // this empty table as the animation's callbacks.
        LuaTable heldCallbacks = new LuaTable();
        if ((table = ((LuaTable)this.animation).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && table != LuaNil.nil) {
            // The ended callback is moved into heldCallbacks and nilled in the animation, so it
            // fires only after the replay.
            heldCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) table).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable) table).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        this.widget.setAnimationNow((LuaTable)this.animation, new AnimationEndCallback(this, heldCallbacks));
	}
}
