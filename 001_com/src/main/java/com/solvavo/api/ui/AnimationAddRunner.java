/*
 * Starts a widget's animation and, through AnimationEndListener, removes that widget from the form
 * once the animation finishes.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimationAddRunner implements Runnable {

    final LuaWidget widget;
    private Object animationTable;
    final LuaForm outer;

    AnimationAddRunner(LuaForm form, LuaWidget widget, Object animationTable) {
        this.outer = form;
        this.widget = widget;
        this.animationTable = animationTable;
    }

    public final void run() {
        int index = this.outer.indexOfWidget(this.widget);
        // An index of -1 means the form does not hold the widget, so nothing is recorded, but the
        // animation still starts.
        if(index != -1) {
            this.outer.animatedWidgetIndices.add(Integer.valueOf(index));
        }
        this.widget.setAnimationNow((LuaTable)animationTable, new AnimationEndListener(this));
    }
}
