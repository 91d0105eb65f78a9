/*
 * Plays a SparseArray of AnimationSet steps from index 0 upward, with one listener per step. Each
 * step's end asks the owning WidgetAnimator to play the next step. When the index reaches the set
 * count, a posted task starts the next iteration, flipping interpolators and start index for
 * directions 2 and 3, or finishes by applying the fill mode, stopping and notifying.
 * iterationCount, direction and fillMode live on the owner and are changed here.
 */
package automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class ForwardAnimationListener implements Animation.AnimationListener {
	final WidgetAnimator owner;
	final View view;
	final SparseArray sets;
	final boolean flag;
	/**
	 * Index of the step whose animation carries this listener; index 0 is the first step of a
	 * forward pass.
	 */
	private int index;

	ForwardAnimationListener (WidgetAnimator owner, int index, View view, SparseArray sets, boolean flag) {
		this.owner = owner;
		this.index = index;
		this.view = view;
		this.sets = sets;
		this.flag = flag;
	}

	public final void onAnimationStart(Animation animation) {
		// Only step 0 reports the start of a pass; fillMode 2 additionally posts applyFill with 1
		// to the widget.
		if(this.index == 0) {
			this.owner.target.getWidget().post(new Runnable() {
				private ForwardAnimationListener outer;

				{
					this.outer = ForwardAnimationListener.this;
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
		// The next step is requested first, so ending the last step passes sets.size(), which the
		// posted check treats as the end of the pass; with 3 steps, the ends pass 1, 2 and then 3.
		this.owner.playStep(this.view, this.sets, ++current, this.flag);
		final int position = current;
		final boolean inverted = !this.flag;
		this.view.post(new Runnable() {
			private int pos;
			private boolean inv;
			private ForwardAnimationListener outer;

			{
				this.outer = ForwardAnimationListener.this;
				this.pos = position;
				this.inv = inverted;
			}

			public final void run() {
				AnimationSet set;
				// All steps of this iteration are done: start the next one or finish
				if(this.pos == this.outer.sets.size() && this.outer.owner.iterationCount > 1) {
					// Direction 2 alternates by parity: an even iterationCount sets forward
					// interpolators and restarts at 0, while an odd count sets reverse
					// interpolators and restarts at the last index, both with the flag inverted.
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
						// Other directions replay the forward pass from 0 with the original flag.
						this.outer.owner.playStep(this.outer.view, this.outer.sets, 0, this.outer.flag);
					}

					--this.outer.owner.iterationCount;
					this.outer.owner.notifyIteration();
				} else if(this.pos == this.outer.sets.size() && this.outer.owner.iterationCount == 1) {
					// Final iteration: fillMode 1 applies 1, 3 applies both, and 0 or 2 applies 0,
					// before stopRunning and the notifications.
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
					// The count drops from 1 to 0 only after notifyEnd has run.
					--this.outer.owner.iterationCount;
				}

			}
		});
	}
}
