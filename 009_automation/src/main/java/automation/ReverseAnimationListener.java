/*
 * Plays a sequence of animation sets from the last index down to 0, with one listener attached to
 * each set; when a set ends, its listener asks the owning AnimationSequencer to start the set one
 * index lower. The listener on the last set signals the start of a pass. After each end, a
 * runnable posted to the view checks whether the index has dropped below 0. If iterations remain,
 * it swaps interpolators by parity, restarts and counts down; on the last iteration it applies the
 * fill state and finishes the sequence. The iteration count, direction and fill mode are owner
 * state that this listener reads and updates.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class ReverseAnimationListener implements Animation.AnimationListener {
    final AnimationSequencer owner;
    final SparseArray animationSets;
    final View view;
    final boolean reversed;
    /**
     * Position of the set this listener belongs to; the next position is derived from it by
     * stepping down.
     */
    private int index;

    ReverseAnimationListener(AnimationSequencer owner, int index, SparseArray animationSets, View view, boolean reversed) {
        this.owner = owner;
        this.index = index;
        this.animationSets = animationSets;
        this.view = view;
        this.reversed = reversed;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int position = index;

        // A reverse pass begins at size() - 1, so only that set reports the start; for example,
        // with four sets this is the listener at position 3.
        if (position == (animationSets.size() - 1)) {
            // The fill mode 2 state is posted to the widget, so it runs from the widget's queue
            // after this callback has returned.
            owner.targetWidget.getWidget().post(new Runnable() {
                private ReverseAnimationListener listener = ReverseAnimationListener.this;
                public final void run() {
                    if (listener.owner.fillMode == 2) {
                        listener.owner.applyAnimationState(listener.owner.animationDefinition, 1);
                    }
                }
            });
            owner.notifyAnimationStarted();
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int position = index;
        // The pre-decrement passes index - 1; when the set at position 0 ends this becomes -1,
        // which the posted run reads as the end of a pass.
        owner.startAnimationAt(view, animationSets, --position, reversed);
        int pos = position;
        // The inverted flag is used only by the alternating restarts below.
        boolean reverse = !reversed;
        view.post(new Runnable() {
            private int nextIndex;
            private boolean nextReversed;
            private ReverseAnimationListener listener = ReverseAnimationListener.this;
            {
                // Copied into the runnable's fields because run executes later from the view's
                // queue.
                nextIndex = pos;
                nextReversed = reverse;
            }

            public final void run() {
                // End of a pass with iterations left; for example, with iterationCount 3 the set
                // at 0 ends, nextIndex is -1, and the count drops to 2.
                if (nextIndex < 0 && listener.owner.iterationCount > 1) {
                    // Alternating directions swap the interpolators on every iteration.
                    if (listener.owner.direction == 2) {
                        for (int i = 0; i < listener.animationSets.size(); i += 1) {
                            AnimationSet set = (AnimationSet)listener.animationSets.valueAt(i);

                            // An even remaining count gives every animation its forward
                            // interpolator and an odd count its reverse one; each animation must
                            // be an InterpolatedAnimation.
                            if (listener.owner.iterationCount % 2 == 0) {
                                for (Animation ani : set.getAnimations()) {
                                    ((InterpolatedAnimation)ani).setInterpolator(((InterpolatedAnimation)ani).getForwardInterpolator());
                                }
                            }
                            else {
                                for (Animation ani : set.getAnimations()) {
                                    ((InterpolatedAnimation)ani).setInterpolator(((InterpolatedAnimation)ani).getReverseInterpolator());
                                }
                            }
                        }

                        // An even count restarts at position 0 and an odd count at size() - 1,
                        // with the reversed flag flipped.
                        if (listener.owner.iterationCount % 2 == 0) {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, 0, nextReversed);
                        }
                        else {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, listener.animationSets.size() - 1, nextReversed);
                        }
                    }
                    else if (listener.owner.direction == 3) {
                        // Direction 3 uses the opposite pairing to direction 2: even counts take
                        // reverse interpolators and restart at the last set, and odd counts take
                        // forward interpolators and restart at 0.
                        for (int i = 0; i < listener.animationSets.size(); i += 1) {
                            AnimationSet set = (AnimationSet)listener.animationSets.valueAt(i);

                            if (listener.owner.iterationCount % 2 == 0) {
                                for (Animation ani : set.getAnimations()) {
                                    ((InterpolatedAnimation)ani).setInterpolator(((InterpolatedAnimation)ani).getReverseInterpolator());
                                }
                            }
                            else {
                                for (Animation ani : set.getAnimations()) {
                                    ((InterpolatedAnimation)ani).setInterpolator(((InterpolatedAnimation)ani).getForwardInterpolator());
                                }
                            }
                        }

                        if (listener.owner.iterationCount % 2 == 0) {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, listener.animationSets.size() - 1, nextReversed);
                        }
                        else {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, 0, nextReversed);
                        }
                    }
                    else {
                        // Any other direction restarts from the last set with the original flag,
                        // keeping the reverse order on every pass.
                        listener.owner.startAnimationAt(listener.view, listener.animationSets, listener.animationSets.size() -1, listener.reversed);
                    }

                    // Lowered only after the restart has been requested, so the next pass's end
                    // tests the updated count.
                    listener.owner.iterationCount -= 1;
                    listener.owner.notifyIterationEnd();
                }
                else if (nextIndex < 0 && listener.owner.iterationCount == 1) {
                    // Last pass: fill mode 1 applies state 1, mode 3 uses applyFillBoth, modes 0
                    // and 2 apply state 0, and other values skip the fill step.
                    if (listener.owner.fillMode == 1) {
                        listener.owner.applyAnimationState(listener.owner.animationDefinition, 1);
                    }
                    else if (listener.owner.fillMode == 3) {
                        listener.owner.applyFillBoth();
                    }
                    else if (listener.owner.fillMode == 0 || listener.owner.fillMode == 2) {
                        listener.owner.applyAnimationState(listener.owner.animationDefinition, 0);
                    }

                    listener.owner.notifyAnimationEnd();
                    listener.owner.notifyIterationEnd();
                    listener.owner.finishSequence();
                }
            }
        });
    }

}
