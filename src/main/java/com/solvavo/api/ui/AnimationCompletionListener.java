/*
 * Ends the first half of WidgetAnimationRunner's animation: the form swaps in the target widget at
 * the same index, and the saved end callbacks and a zero delay go back into the shared animation
 * table. While the form is restoring, the target then replays that table before the next draw.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class AnimationCompletionListener implements AnimationCallback {
	
	
	final WidgetAnimationRunner task;
    private LuaTable callbackTable;

    AnimationCompletionListener(WidgetAnimationRunner task, LuaTable callbackTable) {
        this.task = task;
        this.callbackTable = callbackTable;
    }

    public final void onAnimationEnd() {
        this.task.outer.replaceWidget(task.widget, this.task.target, this.task.index);
        // Puts back the ended callback that WidgetAnimationRunner moved out, so it fires on the
        // target's run rather than after the first half.
        if(this.callbackTable != null) {
            ((LuaTable) this.task.animationTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbackTable);
            ((LuaTable) this.task.animationTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0.0D));
        }

        if(this.task.outer.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ViewTreeObserver observer = this.task.outer.rootView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private AnimationCompletionListener listener;
                {
                    this.listener = AnimationCompletionListener.this;
                }
                public boolean onPreDraw() {
                    // Returning false skips this frame's draw, and the listener stays registered
                    // while the form is backed up.
                    if(listener.task.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        return false;
                    }
                    ((LuaWidget)listener.task.target).setAnimationNow((LuaTable)listener.task.animationTable, (AnimationCallback)null, true);
                    ViewTreeObserver observer = listener.task.outer.rootView.getViewTreeObserver();
                    observer.removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }
}
