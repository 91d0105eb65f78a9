/*
 * Runs when the first half of a two-step widget swap ends. It replaces the old widget with the
 * target at the stored index and puts the held callbacks back into the shared animParams table
 * with zero delay. If the form is restoring, it then starts the target's animation from that same
 * table on the next pre-draw pass.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class RestoreAnimationListener implements AnimationCallback {
    final WidgetAnimationStarter task;
    private LuaTable callbacks;

    RestoreAnimationListener(WidgetAnimationStarter task, LuaTable callbacks) {
        this.task = task;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAnimationEnd() {
        task.formController.replaceWidget(this.task.widget, this.task.target, this.task.index);
        // Zero delay lets the second half start right after the swap instead of waiting again.
        if (this.callbacks != null) {
            ((LuaTable) this.task.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.callbacks);
            ((LuaTable) this.task.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0.0d));
        }
        if (this.task.formController.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.task.formController.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public final boolean onPreDraw() {
                    // In backup state the frame still draws and the listener stays registered
                    // until a later pass.
                    if (task.formController.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        return true;
                    }
                    ((LuaWidget) task.target).setAnimationNow((LuaTable) task.animParams, null, true);
                    task.formController.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
