/*
 * Translates one target view of a view holder: start hands the run to the owning animator only in
 * mode 1, and otherwise reports the holder finished at once.
 */
package app.automation;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ViewTranslateHolder extends ViewAnimatorHolder{
	private View targetView;
	private RecyclerViewAnimator owner;

	ViewTranslateHolder(RecyclerViewAnimator ani, RecyclerView.ViewHolder viewHolder, View targetView) {
		super(viewHolder);
		owner = ani;
		this.targetView = targetView;
	}

	@Override
	final void start(HolderAnimatorListener animatorListener) {
		if (owner.mode == 1) {
			owner.runTranslation(this, owner.valueAnimator, animatorListener);
		} else {
			owner.dispatchFinished(this);
		}
	}

	@Override
	final void cancel() {
		Object obj = this.animation;
		// Only an ObjectAnimator is cancelled; any other animation object is left running.
		if (obj instanceof ObjectAnimator) {
			((ObjectAnimator) obj).cancel();
		}
		View view = this.targetView;
		// Both axes are reset even when nothing was running, so the view returns to its laid-out
		// position.
		view.setTranslationX(0.0F);
		view.setTranslationY(0.0F);
	}
}
