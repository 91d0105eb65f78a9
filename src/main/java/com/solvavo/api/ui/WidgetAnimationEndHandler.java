/*
 * After a remove animation ends, the widget is taken out of the form either at once on SDK levels
 * above Honeycomb or, on older levels, from a Runnable posted to the root view's message queue, so
 * it runs after the current callback returns.
 */
package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;

import support.AnimationCallback;

/**
 * Finishes the bookkeeping for an animation started by FormRemoveAnimationTask, unless the form has been
 * backed up meanwhile.
 */
final class WidgetAnimationEndHandler implements AnimationCallback {
    final FormRemoveAnimationTask outer;

    WidgetAnimationEndHandler(FormRemoveAnimationTask task) {
        this.outer = task;
    }

    @Override
    public final void onAnimationEnd() {
        // A backed-up form keeps the widget, and nothing is queued for later removal.
        if(this.outer.outer.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            if(KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
                this.outer.outer.removeWidget(this.outer.widget);
            } else {
                this.outer.outer.rootView.post(new Runnable() {
                    private WidgetAnimationEndHandler parent;

                    {
                        this.parent = WidgetAnimationEndHandler.this;
                    }

                    @Override
                    public final void run() {
                        this.parent.outer.outer.removeWidget(this.parent.outer.widget);
                    }
                });
            }
        }

    }
}
