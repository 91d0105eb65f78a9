package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import layout.AnimationListener;

/**
 * Finishes the second half of a widget swap started by WidgetAnimationRunner.
 */
final class AnimationCompletionListener implements AnimationListener {
	
	
	final WidgetAnimationRunner task;
    private LuaTable callbackTable;

    AnimationCompletionListener(WidgetAnimationRunner task, LuaTable callbackTable) {
        this.task = task;
        this.callbackTable = callbackTable;
    }

    public final void onAnimationEnd() {
        // The replacement goes first, so the target is in the form before its own animation is set
        // up.
        this.task.outer.replaceWidget(task.widget, this.task.target, this.task.index);
        // Puts back the saved ended callback and zeroes the delay so the target's animation runs
        // at once and reports completion to the script.
        if(this.callbackTable != null) {
            ((LuaTable) this.task.animationTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbackTable);
            ((LuaTable) this.task.animationTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0.0D));
        }

        // The target animates only when the form is in the RESTORE state, and it waits for the
        // next pre-draw so it has been laid out.
        if(this.task.outer.state == LuaWidget.KONY_WIDGET_RESTORE) {
            ViewTreeObserver observer = this.task.outer.formView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private AnimationCompletionListener listener;
                {
                    this.listener = AnimationCompletionListener.this;
                }
                public boolean onPreDraw() {
                    if(listener.task.outer.state == LuaWidget.KONY_WIDGET_BACKUP) {
                        // While backed up, the draw is cancelled and the listener is kept.
                        return false;
                    }
                    ((LuaWidget)listener.task.target).setAnimationNow((LuaTable)listener.task.animationTable, (AnimationListener)null, true);
                    ViewTreeObserver observer = listener.task.outer.formView.getViewTreeObserver();
                    observer.removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
