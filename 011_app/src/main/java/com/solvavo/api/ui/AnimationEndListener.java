/*
 * Hears the end of a widget animation started by AnimationStartTask and tells the form that the
 * widget has finished, except while the form is in backup state. Above SDK level 11 it calls the
 * form directly; at 11 or below it posts the call to the form's root view.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import automation.AnimationListener;

final class AnimationEndListener implements AnimationListener {
    final AnimationStartTask task;

    AnimationEndListener(AnimationStartTask task) {
        this.task = task;
    }

    @Override
    public final void onAnimationEnd() {
        if (task.controller.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            if (KonyMain.mSDKVersion > 11) {
                task.controller.onWidgetAnimationEnd(task.widget);
            } else {
                task.controller.rootView.post(new Runnable() {
                    @Override
                    public final void run() {
                        task.controller.onWidgetAnimationEnd(task.widget);
                    }
                });
            }
        }
    }
}
