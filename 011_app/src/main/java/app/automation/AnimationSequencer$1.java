/*
 * Runs a downward pass over a SparseArray of animation sets and, once the pass drops below index
 * 0, either starts another cycle or closes the sequence. Each end callback asks the shared
 * AnimationSequencer to runSet the next lower index and then posts a check to the view. The
 * sequencer's cycle, pattern and state fields are read and changed from those posted runnables, so
 * they must only change on the same thread.
 */
package app.automation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

// Plays the animation sets from the last index down to the first.
final class AnimationSequencer$1 implements Animation.AnimationListener {
	
	/**
	 * Position this listener was built with. The start hooks fire only when it equals the last
	 * index, and the next set is taken as one below it.
	 */
	private int index;
	final SparseArray val$sets;
	final View val$view;
	final boolean val$reverse;
	final AnimationSequencer sequencer;
	
	AnimationSequencer$1 (AnimationSequencer sequencer, int index, SparseArray sets, View view, boolean reverse) {
		this.sequencer = sequencer;
		this.index = index;
		this.val$sets = sets;
		this.val$view = view;
		this.val$reverse = reverse;
	}
	
	@Override
	public void onAnimationStart (Animation animation) {
		// Only the set at the last index opens a downward pass, so these hooks run once per pass.
		// The posted state check runs later, after access$600 has already been called.
		if (index == val$sets.size() - 1) {
			sequencer.widgetHolder.getWidget().post(new Runnable () {
				
				private AnimationSequencer$1 self;
				
				{
					this.self = AnimationSequencer$1.this;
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
		// The next index is passed to runSet before the posted check runs. With three sets, an end
		// at index 0 calls runSet with -1, and the check then sees pos -1.
		int i = index;
		sequencer.runSet (val$view, val$sets, --i, val$reverse);
		final int nextIndex = i;
		// A new cycle gets the opposite of this listener's reverse value, except for patterns
		// other than 2 and 3.
		final boolean nextReverse = !val$reverse;
		val$view.post(new Runnable () {
			
			private int pos;
			private boolean flag;
			private AnimationSequencer$1 self;
			
			{
				this.self = AnimationSequencer$1.this;
				this.pos = nextIndex;
				this.flag = nextReverse;
			}
			
			@Override
			public void run() {
				// A pass has finished and cycles remain. Every animation must implement
				// InterpolatorSource, or the cast throws.
				if (pos < 0 && self.sequencer.cycle > 1) {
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
						// Pattern 2 example: with cycle 2 (even), animations accelerate and the
						// pass restarts at index 0. With cycle 3 (odd), they decelerate and it
						// restarts at the last index. Pattern 3 swaps both choices.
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
						// Other patterns restart from the last index and keep the original reverse
						// value.
						self.sequencer.runSet(val$view, val$sets, val$sets.size() - 1, val$reverse);
					}
					self.sequencer.cycle--;
					AnimationSequencer.access$1000 (self.sequencer);
				} else if (pos < 0 && self.sequencer.cycle == 1) {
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
				}
			}
		});
	}
}
