/*
 * Advances a view through a SparseArray of AnimationSet items from lower to higher index, one step
 * per finished animation, and repeats or ends the sequence through the shared ViewTransitioner.
 * Each instance holds one index. When the animation at index 0 starts, it calls startNext, and
 * when any animation ends, it applies the item at index + 1. A posted check then sees whether that
 * position has passed the last item. Depending on the transitioner's cycle, mode and state fields,
 * it either starts another pass, possibly with swapped interpolators, or resets and finishes the
 * transition.
 */
package app.automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class BackwardAnimationListener implements Animation.AnimationListener {
    final ViewTransitioner transitioner;
    final boolean reversed;
    final View view;
    final SparseArray items;
    /**
     * Position of the item whose animation this listener watches; it is never reassigned, so each
     * end event advances exactly one step from it.
     */
    private int index;

    BackwardAnimationListener(ViewTransitioner transitioner, int index, View view, SparseArray items, boolean reversed) {
        this.transitioner = transitioner;
        this.index = index;
        this.view = view;
        this.items = items;
        this.reversed = reversed;
    }

    public final void onAnimationStart(Animation animation) {
        // Only the listener at index 0 reacts to a start, so startNext runs once per pass, when
        // the first item begins; the state check is posted and runs later on the container
        // widget's queue.
        if (this.index == 0) {
            this.transitioner.container.getWidget().post(new Runnable() {
                private BackwardAnimationListener listener = BackwardAnimationListener.this;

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
        // For index 1 in a three-item array, pos is 2 and the item at 2 is applied with the
        // unchanged direction flag.
        int pos = this.index + 1;
        this.transitioner.applyItem(this.view, this.items, pos, this.reversed);
        final int i = pos;
        // The flipped flag is used only when modes 2 and 3 restart a pass.
        final boolean toggled = !this.reversed;
        // The end-of-pass check runs on the view's message queue, after applyItem for pos has
        // returned.
        this.view.post(new Runnable() {
            private int position = i;
            private boolean forward = toggled;
            private BackwardAnimationListener listener = BackwardAnimationListener.this;

            public final void run() {
                int i;
                // A pass is complete when pos equals items.size(), for example pos 3 with three
                // items; while cycle is above 1 another pass starts.
                if (this.position == this.listener.items.size() && this.listener.transitioner.cycle > 1) {
                    if (this.listener.transitioner.mode == 2) {
                        // Every value must be an AnimationSet whose animations are all
                        // ReversibleAnimation, or these casts throw ClassCastException.
                        for (i = 0; i < this.listener.items.size(); i++) {
                            AnimationSet set = (AnimationSet) this.listener.items.valueAt(i);
                            // In mode 2 an even cycle selects forward interpolators and restarts
                            // at index 0, and an odd cycle selects backward ones and restarts at
                            // the last index; cycle 4 restarts forward from 0, then cycle 3
                            // restarts backward from the end.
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
                        // Mode 3 uses the opposite parity mapping: even cycles take backward
                        // interpolators and restart at the last index, odd cycles take forward
                        // ones and restart at 0.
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
                        // Other modes restart at index 0 with the original direction flag and
                        // leave interpolators untouched.
                        this.listener.transitioner.applyItem(this.listener.view, this.listener.items, 0, this.listener.reversed);
                    }
                    // Each restart lowers cycle by one, so a starting value of N allows N
                    // completed passes before the finishing branch runs.
                    this.listener.transitioner.cycle = this.listener.transitioner.cycle - 1;
                    ViewTransitioner.updateLayers(this.listener.transitioner);
                } else if (this.position == this.listener.items.size() && this.listener.transitioner.cycle == 1) {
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
                    // cycle drops from 1 to 0 only after finishTransition has run.
                    this.listener.transitioner.cycle = this.listener.transitioner.cycle - 1;
                }
            }
        });
    }

    public final void onAnimationRepeat(Animation animation) {
    }
}
