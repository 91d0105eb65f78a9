package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Halves the animation's duration, stashes its animationEnded callback, then runs the animation;
 * the callback is handed back when AnimationCompleteListener fires.
 */
final class FormKeys$16 implements Runnable {
    final Object val$animTable;
    
    final LuaWidget val$widget;
    final Object val$target;
    final int val$index;
    
    final LuaForm form;
    
    FormKeys$16(LuaForm form, Object animTable, LuaWidget widget, Object target, int index) {
        this.form = form;
        
        val$animTable = animTable;
        val$widget = widget;
        val$target = target;
        val$index = index;
    }
    
    public final void run() {
        Object duration;
        // Only a present, non-nil duration is halved; the cast assumes convertToType with type 1
        // yields a Double, so 2.0 becomes 1.0.
        if ((duration = CommonUtil.convertValue(((LuaTable) val$animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1)) != null && duration != LuaNil.nil) {
            // Lets set duration to half the time of original.
            final double newDuration = ((double)((Double)duration))/2;
            ((LuaTable) val$animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, newDuration);
        }

        final LuaTable savedCallbacks = new LuaTable();
        
        Object animCallbacks;
        // The ended callback is cleared so it does not fire on this first run; the original table
        // is mutated in place, not copied.
        if ((animCallbacks = ((LuaTable) val$animTable).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS)) != null && animCallbacks != LuaNil.nil) {
            savedCallbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) animCallbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            // Set animationEnded to nil
            ((LuaTable) animCallbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }

        // Runs at once with a listener that restores the saved callbacks and may replay the
        // animation on the target.
        val$widget.setAnimationNow((LuaTable) val$animTable, new AnimationCompleteListener(this, savedCallbacks));
    }
}
