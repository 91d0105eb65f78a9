/*
 * Starts the outgoing half of a replace-at animation on the widget being replaced. It changes the
 * caller's animation table in place: the duration is halved, and the animationEnded callback is
 * moved into a fresh table and cleared in the original. SwapAnimationEndHandler then receives this
 * task, with its target and index, together with that saved table.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

/**
 * Runs the first half of a two-step swap animation. The shared anim table is changed in place and
 * later restored by SwapAnimationEndHandler for the second half.
 */
final class FormReplaceAtAnimationTask implements Runnable {
    /**
     * This is the caller's table, not a copy, so the halved duration and the cleared ended
     * callback stay visible to anyone else who holds it.
     */
    final Object animTable;
    final LuaWidget widget;
    final Object target;
    final int index;
    final LuaForm outer;

    FormReplaceAtAnimationTask(LuaForm form, Object animTable, LuaWidget widget, Object target, int index) {
        this.outer = form;
        this.animTable = animTable;
        this.widget = widget;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        Object duration;
        if((duration = CommonUtil.convertValue(((LuaTable)this.animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && duration != LuaNil.nil) {
            // Each half gets half the duration, e.g. a duration of 1.0 runs as two 0.5 halves.
            double halved = ((Double)duration).doubleValue() / 2.0D;
            ((LuaTable)this.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, Double.valueOf(halved));
        }

        // Hold back the "ended" callback until the follow-up animation has run.
        LuaTable savedCallbacks = new LuaTable();
        Object callbacks;
        // A null or nil callbacks entry leaves savedCallbacks empty and nothing is withheld.
        if((callbacks = ((LuaTable)this.animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && callbacks != LuaNil.nil) {
            // Whatever getTable returns for the ended key is copied, even a nil, and the original
            // entry is then set to nil in both cases.
            savedCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable)callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable)callbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }

        // The handler receives the saved ended callback so it can be put back for the follow-up
        // animation.
        this.widget.setAnimationNow((LuaTable)this.animTable, new SwapAnimationEndHandler(this, savedCallbacks));
    }
}
