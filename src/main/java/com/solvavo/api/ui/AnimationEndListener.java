/*
 * Notifies the form that a widget removal animation has ended, skipping this during a backup and,
 * at SDK levels up to HONEYCOMB, deferring the call through the root view's message queue.
 */
package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;

import support.AnimationCallback;

final class AnimationEndListener implements AnimationCallback {
    final LuaForm.RemoveAnimationTask animTask;
    
    AnimationEndListener(final LuaForm.RemoveAnimationTask animTask) {
        super();
        this.animTask = animTask;
    }
    
    @Override
    public void onAnimationEnd() {
        // A backup in progress makes this a no-op, so onWidgetAnimationEnd is never reached then.
        if (animTask.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP){
            return;
        }
        // Only levels above HONEYCOMB call the form at once; others fall through to the posted
        // Runnable.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
            animTask.form.onWidgetAnimationEnd(animTask.widget);
            return;
        }
        animTask.form.rootView.post(new Runnable() {
            private AnimationEndListener owner;
            
            {
                owner = AnimationEndListener.this;
            }
            
            @Override
            public void run() {
                owner.animTask.form.onWidgetAnimationEnd(owner.animTask.widget);
            }
        });
    }
}
