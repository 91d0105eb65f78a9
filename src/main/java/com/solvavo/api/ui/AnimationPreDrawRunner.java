/*
 * Prepares a widget for animation at a given index in its form and then starts the animation. It
 * starts directly on SDK levels below Honeycomb and otherwise just before the root view's next
 * draw. Nothing happens while the form is backed up.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class AnimationPreDrawRunner implements Runnable {

    final LuaWidget widget;
    private int widgetIndex;
    final Object animationTable;
    final LuaForm outer;

    AnimationPreDrawRunner(LuaForm form, LuaWidget widget, int index, Object animationTable) {
        this.outer = form;
        this.widget = widget;
        this.widgetIndex = index;
        this.animationTable = animationTable;
    }

    public final void run() {
        if (this.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }

        this.outer.prepareWidgetAnimation(this.widget, this.widgetIndex);
        // Below Honeycomb the animation starts immediately, with no end callback.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
            this.widget.setAnimationNow((LuaTable)this.animationTable, null);
        } else {
            // The listener goes on the root view's tree observer, which calls it before every draw
            // until it is removed.
            final ViewTreeObserver observer = this.outer.rootView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private AnimationPreDrawRunner parentTask;
                {
                    this.parentTask = AnimationPreDrawRunner.this;
                }
                public boolean onPreDraw() {
                    if (parentTask.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        // Drawing goes on; the listener stays registered while the form is
                        // backed up.
                        return true;
                    }
                    // The listener removes itself after one start, so later draws do not restart
                    // the animation; returning false cancels this draw.
                    parentTask.widget.setAnimationNow((LuaTable)parentTask.animationTable, null);
                    ViewTreeObserver observer = parentTask.outer.rootView.getViewTreeObserver();
                    observer.removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
