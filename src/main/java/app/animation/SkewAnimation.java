/*
 * An Animation that skews the view along one axis, moving the skew factor linearly from fromValue
 * to toValue over the interpolated time. skewType picks the axis: SKEW_Y writes the factor into
 * the Y skew slot, and 0 writes it into the X slot. The interpolator pairing, start-offset
 * handling and asAnimation follow the same AnimationSpec pattern as the scale and translate
 * classes.
 */
package app.animation;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public final class SkewAnimation extends Animation implements AnimationSpec {

	private int pivotX;
	private int pivotY;
	private int fromValue;
	private int toValue;
	public static int SKEW_X = 0 ;
	public static int SKEW_Y = 1;
	private int skewType = SKEW_Y;
	private Interpolator primaryInterpolator = null;
	private Interpolator secondaryInterpolator =null ;

	// The pivot arguments are ignored; the skew is applied without a pivot.
	public SkewAnimation(int fromValue, int toValue, int pivotX, int pivotY, int skewType) {
		this.fromValue = fromValue;
		this.toValue = toValue;	
		this.skewType = skewType;
		this.pivotX = -1;
		this.pivotY = -1;
	}
	@Override
	protected final void applyTransformation(final float interpolatedTime, Transformation t) {
		// Linear blend of the two endpoints: for fromValue 0, toValue 2 and interpolatedTime 0.25,
		// the factor is 0.5.
		final float value = fromValue + (toValue - (float) fromValue)*interpolatedTime;
		// setSkew replaces the whole matrix of t rather than concatenating with it, so anything
		// already in that matrix is lost.
		Matrix matrix = t.getMatrix();
		if(skewType == SKEW_Y){
			if(pivotX != -1 || pivotY != -1)
				matrix.setSkew(0, value, pivotX, pivotY);
			else 
			 matrix.setSkew(0, value);
			return;
		}	
		// Any skewType other than SKEW_Y or 0 leaves the matrix untouched.
		if(skewType == 0){
			if(pivotX != -1 || pivotY != -1)
				matrix.setSkew(value, 0, pivotX, pivotY);
			else 
			 matrix.setSkew(value, 0);
		}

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
	 * Same pairing as the scale and translate variants; a null or unrecognised interpolator gets
	 * LinearInterpolatorCompat.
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
