package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

/**
 * Runs the first half of a two-phase animation; RestoreAnimationEndListener starts the second half
 * on the target widget when this half ends.
 */
final class FormAnimationTask implements Runnable {
    final LuaForm this$0;
    final Object val$animParams;
    final LuaWidget val$widget;
    final Object val$target;
    final int val$index;

    FormAnimationTask(final LuaForm this$0, final Object val$animParams, final LuaWidget val$widget, final Object val$target, final int val$index) {
        this.this$0 = this$0;
        this.val$animParams = val$animParams;
        this.val$widget = val$widget;
        this.val$target = val$target;
        this.val$index = val$index;
    }

    @Override
    public final void run() {
        // Each half of the animation runs for half of the requested duration.
        final Object duration;
        // Converted duration 1.0 becomes 0.5, written back into the same params table, so the
        // second half also reads the halved value.
        if ((duration = CommonUtil.convertValue(((LuaTable) this.val$animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && duration != LuaNil.nil) {
            ((LuaTable) this.val$animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, (double)duration/(double)2);
        }
        // Hold back the "ended" callback so it only fires after the second half.
        final LuaTable luaTable = new LuaTable();
        Object table;
        // Without a callbacks table the saved table stays empty, and that empty table is still
        // restored later.
        if ((table = ((LuaTable) this.val$animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && table != LuaNil.nil) {
            luaTable.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable)table).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable)table).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        // The same params object is mutated in place here and reused for the second half.
        this.val$widget.setAnimationNow((LuaTable) this.val$animParams, new RestoreAnimationEndListener(this, luaTable));
    }
}
