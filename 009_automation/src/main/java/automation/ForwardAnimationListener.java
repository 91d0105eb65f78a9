/*
 * Plays a sequence of animation sets from the first index upward, with one listener attached to
 * each set; when a set ends, its listener asks the owning AnimationSequencer to start the set at
 * the next index. The listener on the set at position 0 also signals the start of a pass. After
 * each end, a runnable posted to the view checks whether the index has passed the last set. If
 * iterations remain, it retunes the interpolators by parity, restarts the chain and counts the
 * iteration down; on the last iteration it applies the fill state, sends the end notifications and
 * finishes. The iteration count, direction and fill mode all live on the owner, which this
 * listener reads and updates.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class ForwardAnimationListener implements Animation.AnimationListener {
    final AnimationSequencer owner;
    final SparseArray animationSets;
    final View view;
    final boolean reversed;
    /**
     * Position of the set this listener belongs to; onAnimationEnd derives the next position from
     * it.
     */
    private int index;

    ForwardAnimationListener(AnimationSequencer owner, int index, View view, SparseArray animationSets, boolean reversed) {
        this.owner = owner;
        this.index = index;
        this.view = view;
        this.animationSets = animationSets;
        this.reversed = reversed;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int position = index;

        // Only the set at position 0 reports a start, so later sets in the same pass don't repeat
        // notifyAnimationStarted; a restart from position 0 reports again.
        if (position == 0) {
            // The fill mode 2 state is posted to the widget rather than applied here, so it runs
            // from the widget's queue after this start callback has returned.
            owner.targetWidget.getWidget().post(new Runnable() {
                private ForwardAnimationListener listener = ForwardAnimationListener.this;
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
        // The pre-increment passes index + 1; for example, when index 2 ends in a three-set
        // sequence it passes 3, which equals size() and is what the posted run treats as the end
        // of a pass.
        owner.startAnimationAt(view, animationSets, ++position, reversed);
        int pos = position;
        // Flipped so that an alternating restart runs the next pass with the opposite reversed
        // flag.
        boolean reverse = !reversed;
        view.post(new Runnable() {
            private int nextIndex;
            private boolean nextReversed;
            private ForwardAnimationListener listener = ForwardAnimationListener.this;
            {
                // Locals are copied into fields of the anonymous runnable, because run executes
                // later from the view's queue.
                nextIndex = pos;
                nextReversed = reverse;
            }

            public final void run() {
                // End of a pass with more to play; for example, with three sets and iterationCount
                // 2, nextIndex 3 == size() takes this branch and leaves the count at 1.
                if (nextIndex == listener.animationSets.size() && listener.owner.iterationCount > 1) {
                    // Alternating directions swap the interpolators on every iteration.
                    if (listener.owner.direction == 2) {
                        for (int i = 0; i < listener.animationSets.size(); i += 1) {
                            AnimationSet set = (AnimationSet)listener.animationSets.valueAt(i);

                            // The parity of the remaining count picks the interpolators for every
                            // animation in every set: an even count such as 4 uses forward ones
                            // and an odd count such as 3 uses reverse ones; each animation must be
                            // an InterpolatedAnimation or the cast fails.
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

                        // With the same parity rule, an even count restarts at position 0 and an
                        // odd count at the last set, so consecutive passes run in opposite
                        // directions.
                        if (listener.owner.iterationCount % 2 == 0) {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, 0, nextReversed);
                        }
                        else {
                            listener.owner.startAnimationAt(listener.view, listener.animationSets, listener.animationSets.size() - 1, nextReversed);
                        }
                    }
                    else if (listener.owner.direction == 3) {
                        // Direction 3 mirrors direction 2: even counts take reverse interpolators
                        // and restart from the last set, and odd counts take forward interpolators
                        // and restart at 0.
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
                        // Any other direction restarts from 0 with the original reversed flag and
                        // leaves the interpolators untouched.
                        listener.owner.startAnimationAt(listener.view, listener.animationSets, 0, listener.reversed);
                    }

                    // Decremented after the restart is scheduled; the next pass's end compares
                    // against this lower count.
                    listener.owner.iterationCount -= 1;
                    listener.owner.notifyIterationEnd();
                }
                else if (nextIndex == listener.animationSets.size() && listener.owner.iterationCount == 1) {
                    // Last pass: fill mode 1 applies state 1, mode 3 uses applyFillBoth, modes 0
                    // and 2 apply state 0, and any other mode leaves the view as it is.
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
                    // The count reaches 0 here, so a further end at size() matches neither branch
                    // and does nothing.
                    listener.owner.iterationCount -= 1;
                }
            }
        });
    }

}
