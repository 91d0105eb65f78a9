/*
 * Runnable that records the widget's position in the form's animatingIndexes, then starts the
 * animation with the given parameters and an AnimationEndListener that points back at this task.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimationStartTask implements Runnable {
    final LuaWidget widget;
    final LuaForm controller;
    private Object animParams;

    AnimationStartTask(LuaForm controller, LuaWidget widget, Object animParams) {
        this.controller = controller;
        this.widget = widget;
        this.animParams = animParams;
    }

    @Override
    public final void run() {
        int visIndex = controller.indexOfWidget(widget);
        // A result of -1 means indexOfWidget did not find the widget, so nothing is recorded, but
        // the animation still starts.
        if (visIndex != -1) {
            controller.animatingIndexes.add(Integer.valueOf(visIndex));
        }
        widget.setAnimationNow((LuaTable) this.animParams, new AnimationEndListener(this));
    }
}
