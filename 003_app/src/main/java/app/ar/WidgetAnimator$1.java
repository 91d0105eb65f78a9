/*
 * Listens to each step of a keyframe animation played backward; each step is one AnimationSet in a
 * SparseArray, and index counts down from the last entry. When a step ends, the listener starts
 * step index-1 through WidgetAnimator.playStep. Once the position falls below zero, it either
 * starts another iteration or, on the last iteration, settles the fill state and runs the
 * animator's finishing accessors. It reads and changes the shared remainingIterations, direction,
 * fillMode and keyframes through outer.
 */
package app.ar;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class WidgetAnimator$1 implements Animation.AnimationListener {
    final WidgetAnimator outer;
    /**
     * Position in sets of the step whose animation this listener watches.
     */
    private int index;
    final SparseArray sets;
    final View view;
    final boolean reverse;
    
    WidgetAnimator$1(final WidgetAnimator outer, final int index, final SparseArray sets, final View view, final boolean reverse) {
    	this.outer = outer;
        this.index = index;
        this.sets = sets;
        this.view = view;
        this.reverse = reverse;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // Only the last entry in sets, which is the first step of a backward pass, triggers the
        // start-of-animation work.
        if (this.index == this.sets.size() - 1) {
            this.outer.animatedWidget.getWidget().post(new Runnable() {
                
                private WidgetAnimator$1 self;
                
                {
                    this.self = WidgetAnimator$1.this;
                }
                
                @Override
                public final void run() {
                    // With fillMode 2, the keyframes are applied with argument 1. This is posted
                    // to the widget so it runs after this callback returns.
                    if (this.self.outer.fillMode == 2) {
                        WidgetAnimator.access$500(this.self.outer, this.self.outer.keyframes, 1);
                    }
                }
            });
            WidgetAnimator.access$600(this.outer);
        }
    }
    
    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // The next lower step starts at once, and the posted Runnable only decides what happens
        // after pos has passed step 0. For example, the end of step 0 gives pos -1, which ends the
        // pass.
        final int pos = this.index - 1;
        this.outer.playStep(this.view, this.sets, pos, this.reverse);
        this.view.post(new Runnable() {
            
            private int position;
            private boolean flag;
            private WidgetAnimator$1 self;
            
            {
                this.self = WidgetAnimator$1.this;
                this.position = pos;
                // The inverse of reverse, passed to playStep when direction 2 or 3 alternates
                // passes.
                this.flag = (true ^ reverse);
            }
            
            @Override
            public final void run() {
                if (this.position < 0 && this.self.outer.remainingIterations > 1) {
                    // Direction 2 chooses by the parity of remainingIterations. An even count uses
                    // forward interpolators and restarts at step 0; an odd count uses reverse
                    // interpolators and restarts at the last step. With 3 left, the next pass runs
                    // reverse from the last step; with 2 left, it runs forward from step 0.
                    if (this.self.outer.direction == 2) {
                        for (int i = 0; i < this.self.sets.size(); ++i) {
                            final AnimationSet set = (AnimationSet)this.self.sets.valueAt(i);
                            if (this.self.outer.remainingIterations % 2 == 0) {
                                // Every animation in the sets must be a ReversibleAnimation, or
                                // this cast throws.
                                for (final Animation animation : set.getAnimations()) {
                                    animation.setInterpolator(((ReversibleAnimation)animation).getForwardInterpolator());
                                }
                            }
                            else {
                                for (final Animation animation : set.getAnimations()) {
                                    animation.setInterpolator(((ReversibleAnimation)animation).getReverseInterpolator());
                                }
                            }
                        }
                        if (this.self.outer.remainingIterations % 2 == 0) {
                            this.self.outer.playStep(this.self.view, this.self.sets, 0, this.flag);
                        }
                        else {
                            this.self.outer.playStep(this.self.view, this.self.sets, this.self.sets.size() - 1, this.flag);
                        }
                    }
                    else if (this.self.outer.direction == 3) {
                        for (int j = 0; j < this.self.sets.size(); ++j) {
                            final AnimationSet set2 = (AnimationSet)this.self.sets.valueAt(j);
                            if (this.self.outer.remainingIterations % 2 == 0) {
                                for (final Animation animation2 : set2.getAnimations()) {
                                    animation2.setInterpolator(((ReversibleAnimation)animation2).getReverseInterpolator());
                                }
                            }
                            else {
                                for (final Animation animation2 : set2.getAnimations()) {
                                    animation2.setInterpolator(((ReversibleAnimation)animation2).getForwardInterpolator());
                                }
                            }
                        }
                        if (this.self.outer.remainingIterations % 2 == 0) {
                            this.self.outer.playStep(this.self.view, this.self.sets, this.self.sets.size() - 1, this.flag);
                        }
                        else {
                            this.self.outer.playStep(this.self.view, this.self.sets, 0, this.flag);
                        }
                    }
                    else {
                        // Any other direction replays the same backward pass from the last step
                        // with the unchanged reverse flag.
                        this.self.outer.playStep(this.self.view, this.self.sets, this.self.sets.size() - 1, this.self.reverse);
                    }
                    // The counter drops only after the next pass has already been started.
                    --this.self.outer.remainingIterations;
                    WidgetAnimator.access$1000(this.self.outer);
                }
                else if (this.position < 0 && this.self.outer.remainingIterations == 1) {
                    if (this.self.outer.fillMode == 1) {
                        WidgetAnimator.access$500(this.self.outer, this.self.outer.keyframes, 1);
                    }
                    else if (this.self.outer.fillMode == 3) {
                        this.self.outer.applyFillBoth();
                    }
                    else if (this.self.outer.fillMode == 0 || this.self.outer.fillMode == 2) {
                        WidgetAnimator.access$500(this.self.outer, this.self.outer.keyframes, 0);
                    }
                    WidgetAnimator.access$1200(this.self.outer);
                    WidgetAnimator.access$1000(this.self.outer);
                    WidgetAnimator.access$1300(this.self.outer);
                }
            }
        });
    }
}
