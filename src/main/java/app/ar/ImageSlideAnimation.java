package app.ar;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that wipes between two images by changing their clip rectangles.
 */
public final class ImageSlideAnimation extends Animation implements Animation.AnimationListener {
	
	/*
	 * Modes: 0 and 2 wipe vertically, 1 and 3 wipe horizontally (2 and 3 in reverse)
	 */
	private int     mode = 0;

	private ClippedImageView firstView;
	private ClippedImageView secondView;
	private ClippedImageView frontView;
	private ClippedImageView backView;
	private int contentWidth;
	private int contentHeight;
	private boolean forward = true;

	// -1 makes the animation cycle through all modes on each repeat
	private int startMode = 0;

	public ImageSlideAnimation(final int mode, final ClippedImageView fromView, final ClippedImageView toView) {
		// startMode is set to -1, so the check below never applies; mode starts at 0 and cycles on
		// each repeat.
		this.startMode = -1;
		if (this.startMode != -1) 
			this.mode = this.startMode;

		this.firstView = fromView;
		this.secondView = toView;
		
		final Drawable firstDrawable = this.firstView.getDrawable();
		final Drawable secondDrawable = this.secondView.getDrawable();
		
		// Both drawables must be non-null. The larger intrinsic size wins: 200x100 and 150x300
		// give 200x300.
		this.contentWidth = Math.max(firstDrawable.getIntrinsicWidth(), secondDrawable.getIntrinsicWidth());
		this.contentHeight = Math.max(firstDrawable.getIntrinsicHeight(), secondDrawable.getIntrinsicHeight());
		
		if (this.forward) {
			this.frontView = this.firstView;
			this.backView = this.secondView;
		} else {
			this.frontView = this.secondView;
			this.backView = this.firstView;
		}
		
		// Repeats drive the mode changes, so the cycling happens only when the animation repeats.
		this.setAnimationListener(this);
	}

	/**
	 * This is a method that will be called whenever the animation progresses
	 * 
	 * @param interpolatedTime interpolated value, with the time interpolated according to the interpolator attached to the animation.
	 * @param t transformation object to be applied to the target of the animation.
	 */
	@Override
	protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
		if (this.mode == 0){
			// With height 300 at t=0.25, the front view shows rows 0 to 75 and the back view shows
			// rows 75 to 300.
			this.frontView.updateClipRect(0, 0, this.contentWidth, (int)(interpolatedTime * this.contentHeight));
			this.backView.updateClipRect(0, (int)(interpolatedTime * this.contentHeight),this.contentWidth, this.contentHeight);
		}
		else if(this.mode == 1) {
			this.frontView.updateClipRect(0, 0, (int)(interpolatedTime * this.contentWidth), this.contentHeight);
			this.backView.updateClipRect((int)(interpolatedTime * this.contentWidth), 0,this.contentWidth, this.contentHeight);
		}
		else if (this.mode == 2){
			// Modes 2 and 3 run the same split backwards: at t=0.25 the front view still holds 75
			// percent.
			final float invTime = 1.0f - interpolatedTime;
			this.frontView.updateClipRect(0, 0, this.contentWidth, (int)(invTime * this.contentHeight));
			this.backView.updateClipRect(0, (int)(invTime * this.contentHeight),this.contentWidth, this.contentHeight);
		}
		else if(this.mode == 3) {
			final float invTime = 1.0f - interpolatedTime;
			this.frontView.updateClipRect(0, 0, (int)(invTime * this.contentWidth), this.contentHeight);
			this.backView.updateClipRect((int)(invTime * this.contentWidth), 0,this.contentWidth, this.contentHeight);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(final Animation animation) {
		// figure out the current mode and the next mode
		if (this.startMode == -1) {
			// The cycle is 0, 1, 2, 3, 0; forward flips on entering modes 1 and 3, which swaps the
			// front and back views.
			if (this.mode == 0) {
				this.mode = 1;
				this.forward = !this.forward;
			} else if (this.mode == 1) {
				this.mode = 2;
			} else if (this.mode == 2) {
				this.mode = 3;
				this.forward = !this.forward;
			} else if (this.mode == 3) {
				this.mode = 0;
			}
		} else this.forward = !this.forward;

		// Front and back are reassigned after every repeat so that they match the updated forward
		// flag.
		if (this.forward) {

			this.frontView = this.firstView;
			this.backView = this.secondView;
		} else {
			this.frontView = this.secondView;
			this.backView = this.firstView;
		}
	}
}
