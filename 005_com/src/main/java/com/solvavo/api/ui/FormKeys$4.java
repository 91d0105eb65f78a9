package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Records the widget's index as animated, then starts its animation with an end listener.
 */
final class FormKeys$4 implements Runnable {
    final LuaWidget val$widget;
    
    final LuaForm form;
    
    private Object animTable;
    
    FormKeys$4(final LuaForm form, final LuaWidget widget, final Object animTable) {
        this.form = form;
        val$widget = widget;
        this.animTable = animTable;
    }
    
    public final void run() {
        int index;
        // Widgets not found on the form (index -1) still animate but are not tracked.
        if ((index = form.indexOfWidget(val$widget)) != -1) {
            form.animatedWidgetIndices.add(index);
        }
        val$widget.setAnimationNow((LuaTable) this.animTable, new AnimationEndListener(this));
    }
}
