/*
 * Runs the first half of a two-part widget animation. It halves the duration in the shared params
 * table, holds back the ended callback, and animates the current widget.
 * RestoreAnimationEndListener then swaps in the target and restores the callbacks for the second
 * half.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

final class FormAnimationTask implements Runnable {
    final LuaForm form;
    final Object animParams;
    final LuaWidget widget;
    final Object target;
    final int index;

    FormAnimationTask(final LuaForm form, final Object animParams, final LuaWidget widget, final Object target, final int index) {
        this.form = form;
        this.animParams = animParams;
        this.widget = widget;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        // Each half of the animation runs for half of the requested duration.
        final Object duration;
        // The params table is changed in place and reused for the second half; a duration of 0.8
        // is stored as 0.4, and a missing or nil duration is left unchanged.
        if ((duration = CommonUtil.convertValue(((LuaTable) this.animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && duration != LuaNil.nil) {
            ((LuaTable) this.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, (double)duration/(double)2);
        }
        // Hold back the "ended" callback so it only fires after the second half.
        final LuaTable luaTable = new LuaTable();
        Object table;
        if ((table = ((LuaTable) this.animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && table != LuaNil.nil) {
            // Only the ended entry is copied out; the second half later receives a callbacks table
            // holding just this entry.
            luaTable.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable)table).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable)table).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        // luaTable is never null here; it stays empty when the params have no callbacks.
        this.widget.setAnimationNow((LuaTable) this.animParams, new RestoreAnimationEndListener(this, luaTable));
    }
}
