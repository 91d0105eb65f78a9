/*
 * Moves a widget to a position in a form with prepareWidgetAnimation and then plays the given
 * animation table on it. run checks the form state once. On SDK 11 and later the start is put off
 * to a pre-draw listener on the form's root view, which checks the state again on every frame
 * until the form leaves backup. The listener keeps a reference to this task to reach the widget,
 * the animation table and the form.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Moves a widget to a position and then animates it, skipped entirely while the form is in the
 * backup state.
 */
final class FormAddAtAnimationTask implements Runnable {
    final LuaWidget widget;
    private int position;
    /**
     * Held as an Object and cast to LuaTable only when the animation starts.
     */
    final Object animTable;
    final LuaForm outer;

    FormAddAtAnimationTask(LuaForm form, LuaWidget widget, int position, Object animTable) {
        this.outer = form;
        this.widget = widget;
        this.position = position;
        this.animTable = animTable;
    }

    @Override
    public final void run() {
        // If the form is in backup when run executes, neither the move nor the animation happens,
        // and nothing retries them.
        if(this.outer.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            this.outer.prepareWidgetAnimation(this.widget, this.position);
            // Below SDK 11 the animation starts at once. Newer versions wait for the next pre-draw
            // so it starts after the move has been laid out.
            if(KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
                this.widget.setAnimationNow((LuaTable)this.animTable, null);
            } else {
                // The listener stays on the root view's observer until a pre-draw finds the form
                // out of backup.
                this.outer.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private FormAddAtAnimationTask parent;

                    {
                        this.parent = FormAddAtAnimationTask.this;
                    }

                    public final boolean onPreDraw() {
                        // Returning true here lets the draw go on and leaves the listener registered,
                        // so the animation fires on a later pre-draw once the form leaves the backup state.
                        if(this.parent.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                            return true;
                        } else {
                            this.parent.widget.setAnimationNow((LuaTable)this.parent.animTable, null);
                            this.parent.outer.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Returning false cancels the current draw pass. The listener is
                            // already removed, so only one frame is skipped.
                            return false;
                        }
                    }
                });
            }
        }
    }
}
