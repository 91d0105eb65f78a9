/*
 * Runs when a form transition animation ends; WidgetAnimationListener.onAnimationEnd posts it to
 * the UI handler. It finishes a FormTransitionAnimation. Then, using the listener's animPhase and
 * transition states, it clears the activity's enter and exit animations, hides the previous form
 * and removes that form's view from the host. When both animation slots are empty, it fires the
 * pending transition completion.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import com.solvavo.api.ui.LuaForm;

import automation.FormTransitionAnimation;
import automation.TransitionUtils;

final class AnimationEndTask implements Runnable {
    AnimationEndTask(WidgetAnimationListener listener, Animation animation) {
        this.listener = listener;
        this.animation = animation;
    }
    
    public final void run() {
        if (animation instanceof FormTransitionAnimation) {
            ((FormTransitionAnimation)animation).finish();
        }
        if (listener.mainActivity.previousFormId != null) {
            // In phase 1, the enter animation slot is always cleared. The previous form is left in
            // place when the current transition animates the previous view.
            if (listener.animPhase == 1) {
                listener.mainActivity.setEnterAnimation(null);
                if (!(TransitionUtils.animatesPreviousView(listener.currentState))) {
                    if (listener.mainActivity.previousFormView != null) {
                        listener.mainActivity.setExitAnimation(null);
                        LuaForm.hideForm(listener.mainActivity.previousFormId);
                        listener.mainActivity.formHost.removeView(listener.mainActivity.previousFormView);
                    }
                }
            } else if (listener.animPhase == 0) {
                // In phase 0, the previous form is always hidden and removed. The enter slot is
                // cleared only when the previous state's transition does not animate the previous
                // view.
                if (!(TransitionUtils.animatesPreviousView(listener.previousState))) {
                    listener.mainActivity.setEnterAnimation(null);
                }
                listener.mainActivity.setExitAnimation(null);
                LuaForm.hideForm(listener.mainActivity.previousFormId);
                listener.mainActivity.formHost.removeView(listener.mainActivity.previousFormView);
            }
        }
        // Completion fires only when both slots are null, so an animation still set in either slot
        // leaves the callback pending.
        if (listener.mainActivity.enterAnimation == null) {
            if (listener.mainActivity.exitAnimation == null) {
                KonyMain.pendingCompletion.complete();
            }
        }
    }
    
    private Animation animation;
    private WidgetAnimationListener listener;
}
