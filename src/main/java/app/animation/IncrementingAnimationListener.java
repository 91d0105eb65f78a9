/*
 * Plays the sets of a CssViewAnimations sequence from index 0 upward, starting the next set as
 * each one ends. When the index reaches the set count, it either restarts for another iteration or
 * applies the final fill and fires the end events. On restart the start index and interpolators
 * follow outer.direction and the parity of outer.iterationCount, which this listener decrements on
 * each wrap.
 */
package app.animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class IncrementingAnimationListener implements Animation.AnimationListener {
    private int index;
    final CssViewAnimations outer;
    final View view;
    final SparseArray animations;
    final boolean reverse;

    IncrementingAnimationListener(CssViewAnimations outer, int i, View view, SparseArray sparseArray, boolean z) {
        this.outer = outer;
        this.index = i;
        this.view = view;
        this.animations = sparseArray;
        this.reverse = z;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Index 0 is the first set played, so only its start fires the start event. With fillMode
        // 2, applying keyframe 1 is posted to the widget's view.
        if (this.index == 0) {
            this.outer.widget.getWidget().post(new Runnable() {

                @Override
                public final void run() {
                    if (outer.fillMode == 2) {
                        outer.applyKeyframe(outer.animationMap, 1);
                    }
                }
            });
            this.outer.fireStartEvent();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int nextIndex = this.index;
        // The next higher set is requested even after the last one. With three sets, the end of
        // index 2 requests index 3, and the posted check sees index equal to the size and then
        // wraps or finishes.
        this.outer.playAnimationSet(this.view, this.animations, ++nextIndex, this.reverse);
        int endIndex = nextIndex;
        boolean nextReverse = !this.reverse;
        this.view.post(new Runnable() {
            private int index = endIndex;
            private boolean inverse = nextReverse;

            @Override
            public final void run() {
                // Any index below the set count means the sequence is still running, so the posted
                // task does nothing. The AnimationSpec casts below require every animation in the
                // sets to be one.
                boolean finished = this.index == animations.size();
                if (finished && outer.iterationCount > 1) {
                    // Direction 2: an even iterationCount uses primary interpolators from index 0,
                    // and an odd one uses secondary interpolators from the last index; direction 3
                    // swaps both choices. Directions 2 and 3 restart with the flipped reverse
                    // flag, and any other direction restarts at 0 with the original flag.
                    if (outer.direction == 2) {
                        for (int i = 0; i < animations.size(); ++i) {
                            AnimationSet animationSet = (AnimationSet) animations.valueAt(i);
                            if (outer.iterationCount % 2 == 0) {
                                for (Animation animation : animationSet.getAnimations()) {
                                    animation.setInterpolator(((AnimationSpec) animation).getPrimaryInterpolator());
                                }
                                continue;
                            }
                            for (Animation animation : animationSet.getAnimations()) {
                                animation.setInterpolator(((AnimationSpec) animation).getSecondaryInterpolator());
                            }
                        }
                        if (outer.iterationCount % 2 == 0) {
                            outer.playAnimationSet(view, animations, 0, this.inverse);
                        } else {
                            outer.playAnimationSet(view, animations, animations.size() - 1, this.inverse);
                        }
                    } else if (outer.direction == 3) {
                        for (int i = 0; i < animations.size(); ++i) {
                            AnimationSet animationSet = (AnimationSet) animations.valueAt(i);
                            if (outer.iterationCount % 2 == 0) {
                                for (Animation animation : animationSet.getAnimations()) {
                                    animation.setInterpolator(((AnimationSpec) animation).getSecondaryInterpolator());
                                }
                                continue;
                            }
                            for (Animation animation : animationSet.getAnimations()) {
                                animation.setInterpolator(((AnimationSpec) animation).getPrimaryInterpolator());
                            }
                        }
                        if (outer.iterationCount % 2 == 0) {
                            outer.playAnimationSet(view, animations, animations.size() - 1, this.inverse);
                        } else {
                            outer.playAnimationSet(view, animations, 0, this.inverse);
                        }
                    } else {
                        outer.playAnimationSet(view, animations, 0, reverse);
                    }
                    outer.iterationCount--;
                    outer.fireIterationEndEvent();
                } else if (this.index == animations.size() && outer.iterationCount == 1) {
                    if (outer.fillMode == 1) {
                        outer.applyKeyframe(outer.animationMap, 1);
                    } else if (outer.fillMode == 3) {
                        outer.restoreLayout();
                    } else if (outer.fillMode == 0 || outer.fillMode == 2) {
                        outer.applyKeyframe(outer.animationMap, 0);
                    }
                    outer.fireEndEvent();
                    outer.fireIterationEndEvent();
                    outer.view.clearAnimation();
                    outer.iterationCount--;
                }
            }
        });
    }

}
