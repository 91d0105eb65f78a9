/*
 * Steps a view through a SparseArray of AnimationSet items from higher to lower index, one step
 * per finished animation, and repeats or ends the sequence through the shared ViewTransitioner.
 * Each instance holds one index. The listener at the last index calls startNext when its animation
 * starts, and any end applies the item at index - 1. A posted check then decides, from the
 * transitioner's cycle, mode and state fields, whether to start another pass, possibly with
 * swapped interpolators, or to reset and finish.
 */
package app.automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class ForwardAnimationListener implements Animation.AnimationListener {
    final View view;
    /**
     * Position of the watched item; never reassigned, so each end event steps down exactly once
     * from it.
     */
    private int index;
    final ViewTransitioner transitioner;
    final SparseArray items;
    final boolean reversed;

    ForwardAnimationListener(ViewTransitioner transitioner, int index, SparseArray items, View view, boolean reversed) {
        this.transitioner = transitioner;
        this.index = index;
        this.items = items;
        this.view = view;
        this.reversed = reversed;
    }

    public final void onAnimationStart(Animation animation) {
        // Only the listener at size - 1 reacts to a start, so startNext runs once per pass, when
        // the first item of this downward walk begins; the state check is posted and runs later.
        if (this.index == this.items.size() - 1) {
            this.transitioner.container.getWidget().post(new Runnable() {
                private ForwardAnimationListener listener = ForwardAnimationListener.this;

                public final void run() {
                    if (this.listener.transitioner.state == 2) {
                        ViewTransitioner.notifyTransition(this.listener.transitioner, this.listener.transitioner.currentView, 1);
                    }
                }
            });
            ViewTransitioner.startNext(this.transitioner);
        }
    }

    public final void onAnimationEnd(Animation animation) {
        // For index 2, pos is 1; for index 0, pos is -1, which marks the end of a pass.
        int pos = this.index - 1;
        this.transitioner.applyItem(this.view, this.items, pos, this.reversed);
        final int i = pos;
        final boolean toggled = !this.reversed;
        // The check runs on the view's queue after applyItem for pos has returned.
        this.view.post(new Runnable() {
            private int position = i;
            private boolean forward = toggled;
            private ForwardAnimationListener listener = ForwardAnimationListener.this;

            public final void run() {
                int i;
                // A pass is complete once pos drops below zero; while cycle is above 1 another
                // pass starts.
                if (this.position < 0 && this.listener.transitioner.cycle > 1) {
                    if (this.listener.transitioner.mode == 2) {
                        // Each value must be an AnimationSet of ReversibleAnimation instances, or
                        // the casts throw ClassCastException.
                        for (i = 0; i < this.listener.items.size(); i++) {
                            AnimationSet set = (AnimationSet) this.listener.items.valueAt(i);
                            // Mode 2: an even cycle takes forward interpolators and restarts at 0,
                            // and an odd cycle takes backward ones and restarts at the last index,
                            // using the flipped direction flag.
                            if (this.listener.transitioner.cycle % 2 == 0) {
                                for (Animation anim : set.getAnimations()) {
                                    anim.setInterpolator(((ReversibleAnimation) anim).getForwardInterpolator());
                                }
                            } else {
                                for (Animation anim : set.getAnimations()) {
                                    anim.setInterpolator(((ReversibleAnimation) anim).getBackwardInterpolator());
                                }
                            }
                        }
                        if (this.listener.transitioner.cycle % 2 == 0) {
                            this.listener.transitioner.applyItem(this.listener.view, this.listener.items, 0, this.forward);
                        } else {
                            this.listener.transitioner.applyItem(this.listener.view, this.listener.items, this.listener.items.size() - 1, this.forward);
                        }
                    } else if (this.listener.transitioner.mode == 3) {
                        // Mode 3 reverses that mapping: even cycles go backward from the last
                        // index, odd cycles forward from 0.
                        for (i = 0; i < this.listener.items.size(); i++) {
                            AnimationSet set = (AnimationSet) this.listener.items.valueAt(i);
                            if (this.listener.transitioner.cycle % 2 == 0) {
                                for (Animation anim : set.getAnimations()) {
                                    anim.setInterpolator(((ReversibleAnimation) anim).getBackwardInterpolator());
                                }
                            } else {
                                for (Animation anim : set.getAnimations()) {
                                    anim.setInterpolator(((ReversibleAnimation) anim).getForwardInterpolator());
                                }
                            }
                        }
                        if (this.listener.transitioner.cycle % 2 == 0) {
                            this.listener.transitioner.applyItem(this.listener.view, this.listener.items, this.listener.items.size() - 1, this.forward);
                        } else {
                            this.listener.transitioner.applyItem(this.listener.view, this.listener.items, 0, this.forward);
                        }
                    } else {
                        // Other modes restart at the last index with the original flag and keep
                        // their interpolators.
                        this.listener.transitioner.applyItem(this.listener.view, this.listener.items, this.listener.items.size() - 1, this.listener.reversed);
                    }
                    // With cycle 3, two more restarts occur before cycle reaches 1 and the
                    // finishing branch applies.
                    this.listener.transitioner.cycle = this.listener.transitioner.cycle - 1;
                    ViewTransitioner.updateLayers(this.listener.transitioner);
                } else if (this.position < 0 && this.listener.transitioner.cycle == 1) {
                    if (this.listener.transitioner.state == 1) {
                        ViewTransitioner.notifyTransition(this.listener.transitioner, this.listener.transitioner.currentView, 1);
                    } else if (this.listener.transitioner.state == 3) {
                        this.listener.transitioner.clearPending();
                    } else if (this.listener.transitioner.state == 0 || this.listener.transitioner.state == 2) {
                        ViewTransitioner.notifyTransition(this.listener.transitioner, this.listener.transitioner.currentView, 0);
                    }
                    ViewTransitioner.resetState(this.listener.transitioner);
                    ViewTransitioner.updateLayers(this.listener.transitioner);
                    ViewTransitioner.finishTransition(this.listener.transitioner);
                }
            }
        });
    }

    public final void onAnimationRepeat(Animation animation) {
    }
}
