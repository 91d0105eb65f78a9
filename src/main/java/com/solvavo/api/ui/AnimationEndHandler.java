/*
 * Reports a finished single-widget animation to the form, unless the form is backed up.
 */
package com.solvavo.api.ui;

import android.os.Build;
import com.solvavo.android.KonyMain;

import support.AnimationCallback;

final class AnimationEndHandler implements AnimationCallback {

    private final AnimationStartTask parentTask;

    AnimationEndHandler(AnimationStartTask parentTask) {
        this.parentTask = parentTask;
    }

    public void onAnimationEnd() {
        if (parentTask.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        // Above Honeycomb the report is immediate. Otherwise it is posted to the root view and
        // runs after this callback returns.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
            parentTask.form.onWidgetAnimationEnd(parentTask.widget);
            return;
        }
        parentTask.form.rootView.post(new Runnable() {
            public void run() {
                parentTask.form.onWidgetAnimationEnd(parentTask.widget);
            }
        });
    }
};
