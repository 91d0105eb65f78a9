/*
 * Deferred task that starts a widget's removal animation on a form. It first records the widget's
 * current position in the form's animatedWidgetIndices, then starts the animation with a
 * WidgetAnimationEndHandler built from this task.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Records the widget as animating before starting its animation, and clears it when the animation
 * ends.
 */
final class FormRemoveAnimationTask implements Runnable {
    final LuaWidget widget;
    private Object animTable;
    final LuaForm outer;

    FormRemoveAnimationTask(LuaForm form, LuaWidget widget, Object animTable) {
        this.outer = form;
        this.widget = widget;
        this.animTable = animTable;
    }

    @Override
    public final void run() {
        int widgetIndex;
        // A widget not found in the form (index -1) is still animated but is not tracked in
        // animatedWidgetIndices.
        if((widgetIndex = this.outer.indexOfWidget(this.widget)) != -1) {
            this.outer.animatedWidgetIndices.add(Integer.valueOf(widgetIndex));
        }

        // The handler is given this task, whose package-visible widget and outer fields say which
        // widget of which form finished.
        this.widget.setAnimationNow((LuaTable)this.animTable, new WidgetAnimationEndHandler(this));
    }

}
