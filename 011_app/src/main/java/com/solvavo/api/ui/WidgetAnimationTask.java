package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Runs the first half of a two-step animation: duration is halved, and the ended callback is held
 * back until the second half on the target widget ends.
 */
final class WidgetAnimationTask implements Runnable {
    final LuaForm controller;
    final Object animParams;
    final LuaWidget widget;
    final Object target;
    final int position;

    WidgetAnimationTask(LuaForm controller, Object animParams, LuaWidget widget, Object target, int position) {
        this.controller = controller;
        this.animParams = animParams;
        this.widget = widget;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        // Halving keeps the total time of both halves equal to the requested duration, e.g. 1.0
        // becomes 0.5 for each half.
        Object obj = CommonUtil.convertValue(((LuaTable) this.animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1);
        if (!(obj == null || obj == LuaNil.nil)) {
            ((LuaTable) this.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, Double.valueOf(((double) ((Double) obj).doubleValue()) / 2.0d));
        }
        // The ended callback is held back here and handed to the listener, which puts it back afterwards.
        LuaTable restoreAnimParams = new LuaTable();
        // Without callbacks the restore table stays empty, and the listener still puts it back as
        // the callbacks entry.
        Object callbackTable = ((LuaTable) this.animParams).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if (!(callbackTable == null || callbackTable == LuaNil.nil)) {
            restoreAnimParams.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) callbackTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable) callbackTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        // The listener reads this task's fields from a WidgetAnimationStarter that holds the same
        // animParams table, mutated in place, since it reuses that table for the second half.
        widget.setAnimationNow((LuaTable) this.animParams, new RestoreAnimationListener(
                new WidgetAnimationStarter(this.controller, this.animParams, this.widget, this.target, this.position), restoreAnimParams));
    }
}
