/*
 * Plays a SparseArray of AnimationSet steps from the last index down to 0, with one listener per
 * step. When a step ends, the listener asks the owning WidgetAnimator to play the step before it.
 * Once step 0 has ended, it either starts another iteration or applies the fill mode and reports
 * the end. The owner's iterationCount, direction and fillMode are shared, mutable state that is
 * read and changed here, and start, iteration and end events go out through the owner's notify
 * methods.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class BackwardAnimationListener implements Animation.AnimationListener {
	final WidgetAnimator owner;
	final SparseArray sets;
	final View view;
	final boolean flag;
	/**
	 * Index of the step this listener belongs to; in a backward pass, index size-1 is the first
	 * step played.
	 */
	private int index;

	BackwardAnimationListener (WidgetAnimator owner, int index, SparseArray sets, View view, boolean flag) {
		this.owner = owner;
		this.index = index;
		this.sets = sets;
		this.view = view;
		this.flag = flag;
	}

	public final void onAnimationStart(Animation animation) {
		// Only the step at size-1 opens a backward pass, so only its start calls notifyStart and,
		// when fillMode is 2, posts applyFill with 1 to the widget.
		if(this.index == this.sets.size() - 1) {
			this.owner.target.getWidget().post(new Runnable() {
				private BackwardAnimationListener outer;

				{
					this.outer = BackwardAnimationListener.this;
				}

				public final void run() {
					if(this.outer.owner.fillMode == 2) {
						this.outer.owner.applyFill(this.outer.owner.animationConfig, 1);
					}

				}
			});
			this.owner.notifyStart();
		}

	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		int current = this.index;
		// The previous step is requested before the end check, so ending step 0 passes -1, which
		// the posted task reads as the end of the pass; with 3 steps, the ends of steps 2, 1 and 0
		// pass 1, 0 and then -1.
		this.owner.playStep(this.view, this.sets, --current, this.flag);
		final int position = current;
		final boolean inverted = !this.flag;
		this.view.post(new Runnable() {
			private int pos;
			private boolean inv;
			private BackwardAnimationListener outer;

			{
				this.outer = BackwardAnimationListener.this;
				this.pos = position;
				this.inv = inverted;
			}

			public final void run() {
				AnimationSet set;
				// All steps of this iteration are done: start the next one or finish
				if(this.pos < 0 && this.outer.owner.iterationCount > 1) {
					// With direction 2 and iterationCount 3 (odd), every step gets its reverse
					// interpolator and play restarts at the last index with the flag inverted;
					// with a count of 2 (even), the steps get forward interpolators and play
					// restarts at 0.
					if(this.outer.owner.direction == 2) {
						for(int i = 0; i < this.outer.sets.size(); ++i) {
							set = (AnimationSet)this.outer.sets.valueAt(i);
							if(this.outer.owner.iterationCount % 2 == 0) {
								for(Animation step : set.getAnimations()) {
									step.setInterpolator(((ExtendedAnimation)step).getForwardInterpolator());
								}
							} else {
								for(Animation step : set.getAnimations()) {
									step.setInterpolator(((ExtendedAnimation)step).getReverseInterpolator());
								}
							}
						}

						if(this.outer.owner.iterationCount % 2 == 0) {
							this.outer.owner.playStep(this.outer.view, this.outer.sets, 0, this.inv);
						} else {
							this.outer.owner.playStep(this.outer.view, this.outer.sets, this.outer.sets.size() - 1, this.inv);
						}
					} else if(this.outer.owner.direction == 3) {
						for(int i = 0; i < this.outer.sets.size(); ++i) {
							set = (AnimationSet)this.outer.sets.valueAt(i);
							if(this.outer.owner.iterationCount % 2 == 0) {
								for(Animation step : set.getAnimations()) {
									step.setInterpolator(((ExtendedAnimation)step).getReverseInterpolator());
								}
							} else {
								for(Animation step : set.getAnimations()) {
									step.setInterpolator(((ExtendedAnimation)step).getForwardInterpolator());
								}
							}
						}

						if(this.outer.owner.iterationCount % 2 == 0) {
							this.outer.owner.playStep(this.outer.view, this.outer.sets, this.outer.sets.size() - 1, this.inv);
						} else {
							this.outer.owner.playStep(this.outer.view, this.outer.sets, 0, this.inv);
						}
					} else {
						// Any other direction repeats the same backward pass from the last index
						// with the unchanged flag.
						this.outer.owner.playStep(this.outer.view, this.outer.sets, this.outer.sets.size() - 1, this.outer.flag);
					}

					--this.outer.owner.iterationCount;
					this.outer.owner.notifyIteration();
				} else if(this.pos < 0 && this.outer.owner.iterationCount == 1) {
					// On the final iteration, fillMode 1 applies fill with 1, 3 applies both, and
					// 0 or 2 applies 0; any other value applies no fill before the animator stops.
					if(this.outer.owner.fillMode == 1) {
						this.outer.owner.applyFill(this.outer.owner.animationConfig, 1);
					} else if(this.outer.owner.fillMode == 3) {
						this.outer.owner.applyFillBoth();
					} else if(this.outer.owner.fillMode == 0 || this.outer.owner.fillMode == 2) {
						this.outer.owner.applyFill(this.outer.owner.animationConfig, 0);
					}

					this.outer.owner.stopRunning();
					this.outer.owner.notifyIteration();
					this.outer.owner.notifyEnd();
				}

			}
		});
	}
}
