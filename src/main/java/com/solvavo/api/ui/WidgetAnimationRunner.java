/*
 * Runs the first half of a widget-to-target transition. It halves the duration in the shared
 * animation table, moves the ended callback out into a separate table and animates the current
 * widget with AnimationCompletionListener, which later swaps in the target and restores that
 * callback.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import com.solvavo.api.util.CommonUtil;

final class WidgetAnimationRunner implements Runnable {

    final LuaWidget widget;
    final Object target;
    final int index;
    final Object animationTable;
    final LuaForm outer;

    WidgetAnimationRunner(LuaForm form, Object table, LuaWidget widget, Object target, int index) {
        this.outer = form;
        this.animationTable = table;
        this.widget = widget;
        this.target = target;
        this.index = index;
    }

    public final void run() {
        Object ret = CommonUtil.convertValue(((LuaTable) this.animationTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1);
        if(ret != null && ret != LuaNil.nil) {
            // Each half takes half the time; for example, a duration of 0.8 becomes 0.4.
            double duration = (Double)ret / 2.0D;
            ((LuaTable) this.animationTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, Double.valueOf(duration));
        }

        final LuaTable callbackTable = new LuaTable();
        Object table = ((LuaTable) this.animationTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        if(table != null && table != LuaNil.nil) {
            // Copies the ended callback into callbackTable, then clears it in the shared table so
            // it does not fire after this first half.
            callbackTable.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable)table).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable)table).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }

        this.widget.setAnimationNow((LuaTable) this.animationTable, new AnimationCompletionListener(this, callbackTable));
    }
}
