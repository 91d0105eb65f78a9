/*
 * Records the widget's index among the form's animated widgets, then starts its animation with a
 * handler that reports back to the form.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Task for animating single widget
 */
final class AnimationStartTask implements Runnable {

    final LuaForm form;
    final LuaWidget widget;
    private Object animTable;

    AnimationStartTask(LuaForm form, LuaWidget widget, Object animTable) {
        this.form = form;
        this.widget = widget;
        this.animTable = animTable;
    }

    public final void run() {
        int index = form.indexOfWidget(widget);
        // At index -1 nothing is recorded, but the animation still starts.
        if (index != -1) {
            form.animatedWidgetIndices.add(Integer.valueOf(index));
        }
        widget.setAnimationNow((LuaTable) animTable, new AnimationEndHandler(this));
    }
}
