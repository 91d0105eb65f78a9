/*
 * Runs one holder's animation from a table that holds definition, config and callbacks entries. It
 * also records the resulting value animator on the owning RecyclerViewAnimator so the owner can
 * track it. If there is no table or no animation object, the owner is told at once that this
 * holder has finished, and no listener is involved. cancel stops whatever start stored in
 * animation.
 */
package app.automation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class RecyclerViewAnimateHolder extends AnimatorHolder{
	private RecyclerViewAnimator owner;

	RecyclerViewAnimateHolder(RecyclerViewAnimator recyclerViewAnimator, RecyclerView.ViewHolder viewHolder) {
		super(viewHolder);
		this.owner = recyclerViewAnimator;
    }

	@Override
	final void start(HolderAnimatorListener animatorListener) {
		Object definition, callbacks, config;
		AnimationObject animObject;

		// Without a table there is nothing to run, so the owner's animator is cleared and
		// finishing is dispatched straight away.
		if (animationSource.animationTable != null) {
			definition = animationSource.animationTable.getTable("definition");
			callbacks = animationSource.animationTable.getTable("callbacks");
			config = animationSource.animationTable.getTable("config");
			animationSource.animationHandler.setAnimation(definition, config, callbacks, false);
			// The animation is built here but not started, which lets the listener be attached
			// before AnimationRunner starts it.
			animationSource.animationHandler.applyAnimationButDontStart();
			if ((animObject = animationSource.animationHandler.getAnimationObject()) != null) {
				owner.valueAnimator = (ValueAnimator) animObject.getAnimator();
				// The listener is added before startAll, so it is in place for the start and end
				// of the run.
				owner.valueAnimator.addListener(animatorListener);
				this.animation = AnimationRunner.startAll(new AnimationObject[]{animObject});
			} else {
				owner.valueAnimator = null;
				owner.dispatchFinished(this);
			}
		} else {
			owner.valueAnimator = null;
			owner.dispatchFinished(this);
		}
	}

	@Override
	final void cancel() {
		// Only an ObjectAnimator or an AnimatorSet is cancelled; any other stored value, including
		// null, is left alone.
		Object obj = this.animation;
		if (obj instanceof ObjectAnimator) {
			((ObjectAnimator) obj).cancel();
			return;
		}
		if (obj instanceof AnimatorSet) {
			((AnimatorSet) obj).cancel();
		}
	}
}
