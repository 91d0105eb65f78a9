/*
 * Listens to form transition animations on the activity. When phase 1 starts and the transition
 * animates the previous form view, it attaches the exit animation to that view and may detach it.
 * For a FormTransitionAnimation, it prepares the animation with the current form's container,
 * animated view and animation fraction. End events are posted to the UI handler as
 * AnimationEndTask, which reads animPhase, currentState, previousState and isRemoving here to tear
 * down the previous form. applyAnimationFrame does the matching preparation for the previous form
 * when currentState is 14.
 */
package com.solvavo.android;

import android.view.View;
import android.view.animation.Animation;

import com.solvavo.api.ui.AnimatableWidget;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;

import automation.FormTransitionAnimation;
import automation.TransitionUtils;

final class WidgetAnimationListener implements Animation.AnimationListener {
    WidgetAnimationListener(KonyMain mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    /**
     * Prepares the outgoing form's animation only when not removing and currentState is 14. It
     * uses the previous form's container and the activity's stored fraction.
     */
    public final void applyAnimationFrame(Animation animation) {
        if (!(animation instanceof FormTransitionAnimation)) {
            return;
        }
        LuaForm form = LuaForm.getForm(mainActivity.previousFormId);
        // Nothing to prepare if the previous form id no longer resolves to a form.
        if (form == null) {
            return;
        }
        if (this.isRemoving == false) {
            if (this.currentState == 14) {
                FormLayout container = mainActivity.previousFormContainer;
                float fraction = mainActivity.formAnimationFraction;
                View view = null;
                // An AnimatableWidget supplies its own animated view, and any other widget uses
                // its widget view. With no widget, null is passed to prepare.
                LuaWidget widget = form.getAnimatedWidget();
                if (widget != null) {
                    if (widget instanceof AnimatableWidget) {
                        view = ((AnimatableWidget)widget).getAnimatedView();
                    } else {
                        view = widget.getWidget();
                    }
                }
                if (widget instanceof AnimatableWidget) {
                    ((AnimatableWidget)widget).onExitAnimation();
                }
                ((FormTransitionAnimation)animation).prepare(container, view, fraction);
            }
        }
    }
    
    public final void onAnimationEnd(Animation animation) {
        // Teardown is posted rather than run inline, so it happens on the UI handler after this
        // callback returns.
        mainActivity.uiHandler.post(new AnimationEndTask(this, animation));
    }
    
    public final void onAnimationRepeat(Animation animation) {
    }
    
    public final void onAnimationStart(Animation animation) {
        if ((this.animPhase == 1) && (TransitionUtils.animatesPreviousView(this.currentState))) {
            if (mainActivity.previousFormView != null) {
                mainActivity.previousFormView.setAnimation(mainActivity.exitAnimation);
                // When detachOnExit and isRemoving both hold, the previous view is removed right
                // after it is given the exit animation.
                if ((mainActivity.detachOnExit) && (this.isRemoving)) {
                    mainActivity.formHost.removeView(mainActivity.previousFormView);
                }
            }
        }
        if (!(animation instanceof FormTransitionAnimation)) {
            return;
        }
        LuaForm currentForm;
        // With no form for currentFormId, there is nothing to prepare.
        if ((currentForm = LuaForm.getForm(KonyMain.currentFormId)) == null) {
            return;
        }
        FormLayout container = mainActivity.currentFormContainer;
        LuaForm form = LuaForm.getForm(KonyMain.currentFormId);
        View view = null;
        LuaWidget widget = form.getAnimatedWidget();
        if (widget != null) {
            if (widget instanceof AnimatableWidget) {
                view = ((AnimatableWidget)widget).getAnimatedView();
            } else {
                view = widget.getWidget();
            }
        }
        // Here the fraction comes from the current form, unlike applyAnimationFrame, which reads
        // it from the activity.
        float fraction = currentForm.getAnimationFraction();
        if (widget instanceof AnimatableWidget) {
            ((AnimatableWidget)widget).onEnterAnimation();
        }
        ((FormTransitionAnimation)animation).prepare(container, view, fraction);
    }
    
    public final void setAnimPhase(int animPhase) {
        this.animPhase = animPhase;
    }
    
    /**
     * AnimationEndTask acts only on values 0 and 1.
     */
    int animPhase;
    /**
     * Transition state code checked by TransitionUtils.animatesPreviousView in phase 1. The value
     * 14 also enables applyAnimationFrame.
     */
    public int currentState;
    /**
     * When true, this blocks applyAnimationFrame and, with detachOnExit, detaches the previous
     * view at start.
     */
    public boolean isRemoving;
    /**
     * Transition state code checked in phase 0 to decide whether the enter animation slot is
     * cleared.
     */
    public int previousState;
    final KonyMain mainActivity;
}
