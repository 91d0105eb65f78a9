/*
 * A TranslateAnimation that meets the AnimationSpec contract. The deltas go unchanged to
 * TranslateAnimation, setBaseInterpolator records a primary interpolator and derives a secondary
 * one, the start offset can be read or reset to zero, and asAnimation returns the object itself.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public final class TranslateWithInterpolator extends TranslateAnimation implements AnimationSpec {
	private Interpolator primaryInterpolator = null;
	private Interpolator secondaryInterpolator = null;
	public TranslateWithInterpolator(float fromXDelta, float toXDelta,float fromYDelta, float toYDelta){
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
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
	 * Accelerate and decelerate map to each other, LinearInterpolator and LinearInterpolatorCompat
	 * map to each other, and accelerate-decelerate maps to its compat class. Null or any other
	 * type falls back to LinearInterpolatorCompat.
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
