/*
 * Removes the animated widget from its form when its animation ends, unless the form is backed up.
 */
package com.solvavo.api.ui;

import android.os.Build;
import com.solvavo.android.KonyMain;

import support.AnimationCallback;

final class WidgetAnimationEndListener implements AnimationCallback {
    final AnimateWidgetTask owner;

    WidgetAnimationEndListener(final AnimateWidgetTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd() {
        if (this.owner.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        // Above Honeycomb the removal happens at once; at or below it, the removal is posted to
        // the root view to run later.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
            this.owner.form.removeWidget(this.owner.widget);
            return;
        }
        this.owner.form.rootView.post(new Runnable() {
            @Override
            public final void run() {
                owner.form.removeWidget(owner.widget);
            }
        });
    }
}
