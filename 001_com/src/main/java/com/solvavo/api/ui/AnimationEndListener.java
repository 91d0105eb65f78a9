/*
 * Handles the end of AnimationAddRunner's animation by removing the animated widget from its form,
 * unless the form is backed up.
 */
package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;

import support.AnimationCallback;

final class AnimationEndListener implements AnimationCallback {

    final AnimationAddRunner task;

    AnimationEndListener(AnimationAddRunner task) {
        this.task = task;
    }

    public final void onAnimationEnd() {
        if(this.task.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }

        // On SDK levels up to Honeycomb, the removal is posted to the root view instead of running
        // inside the callback; later levels remove the widget at once.
        if(KonyMain.mSDKVersion <= Build.VERSION_CODES.HONEYCOMB) {
            this.task.outer.rootView.post(new Runnable() {
                private AnimationEndListener listener;
                {
                    this.listener = AnimationEndListener.this;
                }
                public final void run() {
                    listener.task.outer.removeWidget(listener.task.widget);
                }
            });
        } else {
            this.task.outer.removeWidget(this.task.widget);
        }
    }
}
