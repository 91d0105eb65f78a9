/*
 * Ends the first half of a two-step widget animation. The form replaces the widget with the target
 * at the stored index. The held callbacks are put back onto the animation table, with its delay
 * set to 0. When the form is in restore state, the same animation is replayed on the target from a
 * one-shot pre-draw listener on the form's root view.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class AnimationEndCallback implements AnimationCallback {

    final AnimationPrepareRunnable prepareRunnable;
    private LuaTable callbacks;

    AnimationEndCallback(AnimationPrepareRunnable prepareRunnable, LuaTable callbacks) {
        this.prepareRunnable = prepareRunnable;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAnimationEnd() {
        this.prepareRunnable.form.replaceWidget(this.prepareRunnable.widget, this.prepareRunnable.target, this.prepareRunnable.index);
        // Putting the held ended callback back makes the replay report its end to the script, and
        // the zero delay starts the replay without waiting a second time.
        if (this.callbacks != null) {
            ((LuaTable) this.prepareRunnable.animation).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.callbacks);
            ((LuaTable) this.prepareRunnable.animation).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0d);
        }
        // The replay is scheduled only when the form is restored. It waits for the next pre-draw,
        // so the swapped-in target is laid out before it animates.
        if (this.prepareRunnable.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.prepareRunnable.form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private AnimationEndCallback owner;

                {
                    owner = AnimationEndCallback.this;
                }

                @Override
                public final boolean onPreDraw() {
                    // In backup mode the listener stays registered and the draw goes on.
                    if (AnimationEndCallback.this.prepareRunnable.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        return true;
                    } else {
                        ((LuaWidget) owner.prepareRunnable.target).setAnimationNow((LuaTable) owner.prepareRunnable.animation, null, true);
                        owner.prepareRunnable.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The listener removes itself before returning, so the replay starts once;
                        // returning false cancels the current draw pass.
                        return false;
                    }
                }
            });
        }
    }
}
