/*
 * Mirrors the downward listener but walks upward: each end callback asks runSet for the next
 * higher index, and a posted check acts once that index equals the number of sets. Between cycles,
 * the check decrements the shared cycle count and may swap every animation's interpolator
 * according to pattern. On the last cycle it picks a closing step from state.
 */
package app.automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

// Plays the animation sets from the first index up to the last.
final class AnimationSequencer$2 implements Animation.AnimationListener {
	
	/**
	 * Position this listener was built with. The start hooks fire only at index 0, and the next
	 * set is taken as one above it.
	 */
	private int index;
	final View val$view;
	final SparseArray val$sets;
	final boolean val$reverse;
	final AnimationSequencer sequencer;
	
	AnimationSequencer$2 (AnimationSequencer sequencer, int index, View view, SparseArray sets, boolean reverse) {
		this.sequencer = sequencer;
		this.index = index;
		this.val$view = view;
		this.val$sets = sets;
		this.val$reverse = reverse;
	}
	
	@Override
	public void onAnimationStart (Animation animation) {
		// Only index 0 opens an upward pass, so access$600 runs once per pass, before the posted
		// state check.
		if (index == 0) {
			sequencer.widgetHolder.getWidget().post(new Runnable () {
				
				private AnimationSequencer$2 self;
				
				{
					this.self = AnimationSequencer$2.this;
				}
				
				@Override
				public void run() {
					if (self.sequencer.state == 2) {
						AnimationSequencer.access$500 (self.sequencer, self.sequencer.rootView, 1);
					}
				}
			});
			AnimationSequencer.access$600 (sequencer);
		}
	}
	
	@Override
	public void onAnimationRepeat (Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd (Animation animation) {
		// With three sets, an end at index 2 calls runSet with 3, and the posted check then sees
		// pos equal to the size.
		int i = index;
		sequencer.runSet (val$view, val$sets, ++i, val$reverse);
		final int nextIndex = i;
		final boolean nextReverse = !val$reverse;
		val$view.post(new Runnable () {
			
			private int pos;
			private boolean flag;
			private AnimationSequencer$2 self;
			
			{
				this.self = AnimationSequencer$2.this;
				this.pos = nextIndex;
				this.flag = nextReverse;
			}
			
			@Override
			public void run() {
				// A finished pass with cycles left. Every animation must implement
				// InterpolatorSource, or the cast throws.
				if (pos == val$sets.size() && self.sequencer.cycle > 1) {
					if (self.sequencer.pattern == 2) {
						int i = 0;
						while (i < val$sets.size()) {
							AnimationSet set = (AnimationSet)val$sets.valueAt(i);
							if (self.sequencer.cycle % 2 == 0) {
								for (Animation animation : set.getAnimations()) {
									animation.setInterpolator(((InterpolatorSource) animation).accelerate());
								}
							} else {
								for (Animation animation2 : set.getAnimations()) {
									animation2.setInterpolator(((InterpolatorSource) animation2).decelerate());
								}
							}
							++i;
						}
						// With cycle 2 (even), pattern 2 accelerates and restarts at index 0. With
						// cycle 3, it decelerates and restarts at the last index. Pattern 3 swaps
						// both choices.
						if (self.sequencer.cycle % 2 == 0) {
							self.sequencer.runSet(val$view, val$sets, 0, flag);
						} else {
							self.sequencer.runSet(val$view, val$sets, val$sets.size() - 1, flag);
						}
					} else if (self.sequencer.pattern == 3) {
						int i = 0;
						while (i < val$sets.size()) {
							AnimationSet set = (AnimationSet)val$sets.valueAt(i);
							if (self.sequencer.cycle % 2 == 0) {
								for (Animation animation : set.getAnimations()) {
									animation.setInterpolator(((InterpolatorSource) animation).decelerate());
								}
							} else {
								for (Animation animation2 : set.getAnimations()) {
									animation2.setInterpolator(((InterpolatorSource) animation2).accelerate());
								}
							}
							++i;
						}
						if (self.sequencer.cycle % 2 == 0) {
							self.sequencer.runSet(val$view, val$sets, val$sets.size() - 1, flag);
						} else {
							self.sequencer.runSet(val$view, val$sets, 0, flag);
						}
					} else {
						// Other patterns restart from index 0 with the original reverse value
						// rather than the flipped flag.
						self.sequencer.runSet(val$view, val$sets, 0, val$reverse);
					}
					self.sequencer.cycle--;
					AnimationSequencer.access$1000 (self.sequencer);
				} else if (pos == val$sets.size() && self.sequencer.cycle == 1) {
					if (self.sequencer.state == 1) {
						AnimationSequencer.access$500 (self.sequencer, self.sequencer.rootView, 1);
					} else if (self.sequencer.state == 3) {
						self.sequencer.onSequenceEnd();
					} else if (self.sequencer.state == 0 || self.sequencer.state == 2) {
						AnimationSequencer.access$500 (self.sequencer, self.sequencer.rootView, 0);
					}
					AnimationSequencer.access$1200 (self.sequencer);
					AnimationSequencer.access$1000 (self.sequencer);
					AnimationSequencer.access$1300 (self.sequencer);
					// After this, cycle is 0, so neither branch can match again for this sequence.
					self.sequencer.cycle--;
				}
			}
		});
	}
}
