/*
 * Animation listener that plays the sets of a CssViewAnimations sequence from the highest index
 * down to 0, starting the next lower set as each one ends. Once the sequence runs past index 0, it
 * either restarts for another iteration or finishes. On restart the start index and interpolators
 * are chosen from outer.direction and the parity of outer.iterationCount. On finish it applies the
 * fill state from outer.fillMode and fires the end events. iterationCount, direction, fillMode and
 * animationMap live on the shared CssViewAnimations; this listener keeps only its index, view, set
 * list and reverse flag.
 */
package app.animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class DecrementingAnimationListener implements Animation.AnimationListener {
    private int index;
    final CssViewAnimations outer;
    final SparseArray animations;
    final View view;
    final boolean reverse;

    DecrementingAnimationListener(CssViewAnimations outer , int index , SparseArray animations , View view , boolean reverse) {
        this.outer = outer;
        this.index = index;
        this.animations = animations;
        this.view = view;
        this.reverse = reverse;
    }

    /**
     * The set at the last index is the first one played in this order, so only its start fires the
     * start event. With fillMode 2, keyframe 1 is applied through a post to the widget's view, so
     * it runs after this callback returns.
     */
    public final void onAnimationStart(Animation animation) {
        if (this.index == this.animations.size() - 1) {
            this.outer.widget.getWidget().post(new Runnable(){

                @Override
                public final void run() {
                    if (DecrementingAnimationListener.this.outer.fillMode == 2) {
                        DecrementingAnimationListener.this.outer.applyKeyframe(DecrementingAnimationListener.this.outer.animationMap, 1);
                    }
                }
            });
            this.outer.fireStartEvent();
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // The next lower set is requested before the wrap-around check, including index -1 once
        // set 0 ends, and the posted check uses that same lowered index. With three sets, ending 2
        // plays 1, ending 1 plays 0, and ending 0 requests -1, which the post sees as negative.
        int nextIndex = this.index;
        this.outer.playAnimationSet(this.view, this.animations, --nextIndex, this.reverse);
        int endIndex = nextIndex;
        // Restarts for direction 2 and 3 get the flipped reverse flag. Other directions restart
        // with the original flag.
        boolean nextReverse = !this.reverse;
        this.view.post(new Runnable(){
            private int index = endIndex;
            private boolean inverse = nextReverse;

            @Override
            public final void run() {
                // Acts only once the sequence has passed index 0; for an index of 0 or more the
                // posted task does nothing. Every animation in the sets must be an AnimationSpec
                // for the interpolator casts.
                if (this.index < 0 && DecrementingAnimationListener.this.outer.iterationCount > 1) {
                    // Direction 2: an even iterationCount selects primary interpolators and
                    // restarts from index 0, and an odd one selects secondary interpolators and
                    // restarts from the last index. For example, iterationCount 3 with three sets
                    // restarts at index 2 with secondary interpolators, and the count then becomes
                    // 2.
                    if (DecrementingAnimationListener.this.outer.direction == 2) {
                        for (int i = 0; i < DecrementingAnimationListener.this.animations.size(); ++i) {
                            AnimationSet animationSet = (AnimationSet)DecrementingAnimationListener.this.animations.valueAt(i);
                            if (DecrementingAnimationListener.this.outer.iterationCount % 2 == 0) {
                                for (Animation animation : animationSet.getAnimations()) {
                                    animation.setInterpolator(((AnimationSpec)animation).getPrimaryInterpolator());
                                }
                                continue;
                            }
                            for (Animation animation : animationSet.getAnimations()) {
                                animation.setInterpolator(((AnimationSpec)animation).getSecondaryInterpolator());
                            }
                        }
                        if (DecrementingAnimationListener.this.outer.iterationCount % 2 == 0) {
                            DecrementingAnimationListener.this.outer.playAnimationSet(DecrementingAnimationListener.this.view, DecrementingAnimationListener.this.animations, 0, this.inverse);
                        } else {
                            DecrementingAnimationListener.this.outer.playAnimationSet(DecrementingAnimationListener.this.view, DecrementingAnimationListener.this.animations, DecrementingAnimationListener.this.animations.size() - 1, this.inverse);
                        }
                    } else if (DecrementingAnimationListener.this.outer.direction == 3) {
                        for (int i = 0; i < DecrementingAnimationListener.this.animations.size(); ++i) {
                            AnimationSet animationSet = (AnimationSet)DecrementingAnimationListener.this.animations.valueAt(i);
                            if (DecrementingAnimationListener.this.outer.iterationCount % 2 == 0) {
                                for (Animation animation : animationSet.getAnimations()) {
                                    animation.setInterpolator(((AnimationSpec)animation).getSecondaryInterpolator());
                                }
                                continue;
                            }
                            for (Animation animation : animationSet.getAnimations()) {
                                animation.setInterpolator(((AnimationSpec)animation).getPrimaryInterpolator());
                            }
                        }
                        if (DecrementingAnimationListener.this.outer.iterationCount % 2 == 0) {
                            DecrementingAnimationListener.this.outer.playAnimationSet(DecrementingAnimationListener.this.view, DecrementingAnimationListener.this.animations, DecrementingAnimationListener.this.animations.size() - 1, this.inverse);
                        } else {
                            DecrementingAnimationListener.this.outer.playAnimationSet(DecrementingAnimationListener.this.view, DecrementingAnimationListener.this.animations, 0, this.inverse);
                        }
                    } else {
                        // Any other direction restarts from the last index and leaves the
                        // interpolators as they are.
                        DecrementingAnimationListener.this.outer.playAnimationSet(DecrementingAnimationListener.this.view, DecrementingAnimationListener.this.animations, DecrementingAnimationListener.this.animations.size() - 1, DecrementingAnimationListener.this.reverse);
                    }
                    // Decremented only after the restart is requested, so the parity tests above
                    // see the count from before this decrement.
                    DecrementingAnimationListener.this.outer.iterationCount--;
                    DecrementingAnimationListener.this.outer.fireIterationEndEvent();
                } else if (this.index < 0 && DecrementingAnimationListener.this.outer.iterationCount == 1) {
                    if (DecrementingAnimationListener.this.outer.fillMode == 1) {
                        DecrementingAnimationListener.this.outer.applyKeyframe(DecrementingAnimationListener.this.outer.animationMap, 1);
                    } else if (DecrementingAnimationListener.this.outer.fillMode == 3) {
                        DecrementingAnimationListener.this.outer.restoreLayout();
                    } else if (DecrementingAnimationListener.this.outer.fillMode == 0 || DecrementingAnimationListener.this.outer.fillMode == 2) {
                        DecrementingAnimationListener.this.outer.applyKeyframe(DecrementingAnimationListener.this.outer.animationMap, 0);
                    }
                    DecrementingAnimationListener.this.outer.fireEndEvent();
                    DecrementingAnimationListener.this.outer.fireIterationEndEvent();
                    // Clears the animation on the CssViewAnimations view field rather than on the
                    // view passed to this listener.
                    DecrementingAnimationListener.this.outer.view.clearAnimation();
                }
            }
        });
    }

}
