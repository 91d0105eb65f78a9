/*
 * Animates a widget's layout weight for Android, moving it from a start value to an end value and
 * pushing each frame's result through setWeight. It also implements InterpolatorProvider.
 * assignInterpolator records an interpolator and picks an opposite one to pair with it, and
 * getStartDelay exposes the start offset. The stored interpolators are separate from the one the
 * Animation base class uses, since assignInterpolator only sets fields.
 */
package app.automation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class WeightAnimation extends Animation implements InterpolatorProvider {
	private float startWeight, endWeight;
	private LuaWidget widget;
	private Interpolator mInterpolator;
	/**
	 * Null until assignInterpolator has been called.
	 */
	private Interpolator pairedInterpolator;
	
	public WeightAnimation(LuaWidget widget, float from, float to) {
		this.startWeight = from;
		this.endWeight = to;
		this.widget = widget;
	}
	
	
	@Override
	public boolean willChangeBounds() {
		// Returning true tells the Animation framework that the widget's bounds may change on each
		// frame.
		return true;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A linear blend over interpolated time: from 1 to 3 at interpolatedTime 0.25 gives 1 + 2
		// × 0.25 = 1.5.
		float newWeight = startWeight + (endWeight - startWeight) * interpolatedTime;
		widget.setWeight(newWeight);
	}
	
	public Interpolator getAssignedInterpolator() {
		return this.mInterpolator;
	}

	public Interpolator getPairedInterpolator() {
		return pairedInterpolator;
	}
	
	/**
	 * The pairing is: linear with reverse linear, accelerate with decelerate, and
	 * accelerate-decelerate with its reverse. Any other interpolator, including null, is paired
	 * with ReverseLinearInterpolator.
	 */
	public void assignInterpolator(Interpolator interpolator) {
		this.mInterpolator = interpolator;
		if(this.mInterpolator instanceof LinearInterpolator) {
			pairedInterpolator = new ReverseLinearInterpolator();
		} else if(this.mInterpolator instanceof AccelerateInterpolator) {
			pairedInterpolator = new DecelerateInterpolator();
		} else if(this.mInterpolator instanceof DecelerateInterpolator) {
			pairedInterpolator = new AccelerateInterpolator();
		} else if(this.mInterpolator instanceof ReverseLinearInterpolator) {
			pairedInterpolator = new LinearInterpolator();
		} else if(this.mInterpolator instanceof AccelerateDecelerateInterpolator) {
			pairedInterpolator = new ReverseAccelerateDecelerateInterpolator();
		} else {
			pairedInterpolator = new ReverseLinearInterpolator();
		}
	}
	
	public long getStartDelay() {
		// The start delay is the Animation's own start offset.
		return this.getStartOffset();
	}
	
	public void resetStartOffset(long offset) {
		this.setStartOffset(0L);
	}
	
	public Animation getAnimation() {
		return this;
	}
}
