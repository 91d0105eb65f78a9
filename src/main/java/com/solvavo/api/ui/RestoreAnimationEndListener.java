/*
 * When the first half of a FormAnimationTask ends, replaces its widget with the target at the
 * stored index. It then puts the saved callbacks back with zero delay into the shared params and,
 * if the form is in restore state, starts the target's animation on the next pre-draw.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class RestoreAnimationEndListener implements AnimationCallback {
    private LuaTable savedCallbacks;
    final FormAnimationTask owner;

    RestoreAnimationEndListener(FormAnimationTask formAnimationTask, LuaTable savedCallbacks) {
        this.owner = formAnimationTask;
        this.savedCallbacks = savedCallbacks;
    }

    @Override
    public final void onAnimationEnd() {
        this.owner.form.replaceWidget(owner.widget, owner.target, owner.index);
        // Put the held-back callbacks back for the second half, which starts without delay.
        if (this.savedCallbacks != null) {
            ((LuaTable) owner.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.savedCallbacks);
            ((LuaTable) owner.animParams).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0);
        }
        // In any other state the widget is swapped, but no second animation is started here.
        if (owner.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    if (owner.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        // Returning false cancels this draw and keeps the listener registered, so
                        // the animation starts on a later pre-draw after the backup ends.
                        return false;
                    }
                    ((LuaWidget) owner.target).setAnimationNow((LuaTable) owner.animParams, null, true);
                    // Removed after the first start, so the second half runs only once.
                    owner.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
