/*
 * A ScaleAnimation that also meets the AnimationSpec contract. It carries a primary interpolator
 * chosen by the caller and a secondary one derived from it in setBaseInterpolator, reports its
 * start offset, can reset that offset to zero, and returns itself as a plain Animation. The scale
 * factors and pivot arguments pass unchanged to ScaleAnimation.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public final class ScaleWithInterpolator extends ScaleAnimation implements AnimationSpec {

	private Interpolator primaryInterpolator = null;
	private Interpolator secondaryInterpolator = null;

	public ScaleWithInterpolator(float fromX, float toX,float fromY, float toY,float Px, float Py){
		super(fromX, toX, fromY, toY, Px, Py);
	}
	@Override
	public final Interpolator getPrimaryInterpolator() {
		return primaryInterpolator;
	}
	@Override
	public final Interpolator getSecondaryInterpolator() {
		return secondaryInterpolator;
	}
	
	/**
	 * Stores i and picks its counterpart: accelerate and decelerate swap, the two linear types
	 * swap, accelerate-decelerate maps to its compat type, and anything else, null included, gets
	 * LinearInterpolatorCompat. Neither value is installed through setInterpolator here.
	 */
	public final void setBaseInterpolator(final Interpolator i) {
		primaryInterpolator = i;
		if (primaryInterpolator instanceof LinearInterpolator)
			secondaryInterpolator = new LinearInterpolatorCompat();
		else if (primaryInterpolator instanceof AccelerateInterpolator)
			secondaryInterpolator = new DecelerateInterpolator();
		else if (primaryInterpolator instanceof DecelerateInterpolator)
			secondaryInterpolator = new AccelerateInterpolator();
		else if (primaryInterpolator instanceof LinearInterpolatorCompat)
			secondaryInterpolator = new LinearInterpolator();
		else if (primaryInterpolator instanceof AccelerateDecelerateInterpolator)
			secondaryInterpolator = new AccelerateDecelerateInterpolatorCompat();
		else
			secondaryInterpolator = new LinearInterpolatorCompat();	
	}
	@Override
	public final long readStartOffset() {
		return getStartOffset();
	}	
	@Override
	public final void clearStartOffset(final long currentTime) {
		setStartOffset(0);	
	}
	@Override
	public final Animation asAnimation() {
		return this;
	}
}
