/*
 * Runs once a replace-at animation ends: swaps the widget into the target slot at the stored
 * index, puts saved animation callbacks back into the animation table with zero delay, and, while
 * the form is restoring, replays that animation on the target on the first pre-draw pass where the
 * form is not backed up.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class SwapAnimationEndHandler implements AnimationCallback {
    /**
     * Callbacks set aside before the swap; when null, the animation table is left as it is.
     */
    private LuaTable savedCallbacks;
    final FormReplaceAtAnimationTask outer;

    SwapAnimationEndHandler(FormReplaceAtAnimationTask task, LuaTable savedCallbacks) {
        this.outer = task;
        this.savedCallbacks = savedCallbacks;
    }

    @Override
    public final void onAnimationEnd() {
        this.outer.outer.replaceWidget(this.outer.widget, this.outer.target, this.outer.index);
        if(this.savedCallbacks != null) {
            ((LuaTable)this.outer.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.savedCallbacks);
            ((LuaTable)this.outer.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0.0D));
        }

        // The replay is queued only for a restoring form; in any other state the animation is not
        // rerun.
        if(this.outer.outer.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.outer.outer.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private SwapAnimationEndHandler parent;

                {
                    this.parent = SwapAnimationEndHandler.this;
                }

                public final boolean onPreDraw() {
                    // While backed up, the listener stays registered and returns true, so the
                    // animation is retried on a later frame.
                    if(this.parent.outer.outer.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        return true;
                    } else {
                        ((LuaWidget)this.parent.outer.target).setAnimationNow((LuaTable)this.parent.outer.animTable, (AnimationCallback)null, true);
                        // Removed after one replay so later frames do not start it again;
                        // returning false cancels drawing for this pass.
                        this.parent.outer.outer.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                }
            });
        }

    }
}
