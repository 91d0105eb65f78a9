package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

/**
 * Completes the first half of a LuaForm.ReplaceAtAnimationTask animation, restores the stashed callbacks and, during
 * restore, replays the animation on the target.
 */
final class AnimationCompleteListener  implements AnimationCallback {
        private LuaTable savedCallbacks;
        final LuaForm.ReplaceAtAnimationTask animTask;
        
        AnimationCompleteListener(LuaForm.ReplaceAtAnimationTask animTask, LuaTable callbacks) {
            super();
            this.animTask = animTask;
            savedCallbacks = callbacks;
        }
        
        @Override
        public void onAnimationEnd() {
            animTask.form.replaceWidget(animTask.widget, animTask.target, animTask.index);
            
            // savedCallbacks is never null from LuaForm.ReplaceAtAnimationTask, so this always runs: the original
            // callbacks return and the delay is zeroed for the replay.
            if (savedCallbacks != null) {
                ((LuaTable) animTask.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, savedCallbacks);
                ((LuaTable) animTask.animTable).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0);
            }
            
            // Replay happens only in the restore state, deferred until just before the next frame
            // draws.
            if (animTask.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                final ViewTreeObserver observer;
                (observer = animTask.form.rootView.getViewTreeObserver()).addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    private AnimationCompleteListener owner;
                    
                    {
                        owner = AnimationCompleteListener.this;
                    }
                    
                    // Returning false skips that frame's draw; a backup leaves the listener
                    // registered without replaying and lets drawing go on.
                    public final boolean onPreDraw() {
                        if (owner.animTask.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                            //If restore phase has been terminated by another backup, please skip this callback.
                            return true;
                        }
                        ((LuaWidget) owner.animTask.target).setAnimationNow((LuaTable) owner.animTask.animTable, null, true);
                        // Removed after one replay so the animation is not restarted each frame.
                        owner.animTask.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }
        }
    }
