/*
 * Animates a transition between two clipped image views by moving a split line across an area
 * sized to the larger of their drawables: the front view is clipped to the part before the line
 * and the back view to the part after it. Registering itself as listener lets each repeat advance
 * a four-step cycle (vertical reveal, horizontal reveal, vertical retreat, horizontal retreat) and
 * swap the front view after each vertical step. Both views must already hold drawables when
 * constructed.
 */
package automation;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewFlipAnimation extends Animation implements Animation.AnimationListener{

    private ClippedImageView viewA, viewB, frontView, backView;
    private boolean forward = true;
    private int maxWidth, maxHeight;
    /**
     * phase values:
     * 0 indicates verticalIn
     * 1 indicated horizontalIn
     * 2 indicates verticalout
     * 3 indicates horizontalOut
     */
    private int repeatMode = 0, phase = 0;

    public ViewFlipAnimation(int mode, ClippedImageView firstView, ClippedImageView secondView) {
        // the requested mode is not used; -1 cycles through all phases
        repeatMode = -1;
        if (repeatMode != -1)
            phase = repeatMode;
        viewA = firstView;
        viewB = secondView;
        Drawable drawableA = viewA.getDrawable();
        Drawable drawableB = viewB.getDrawable();
        // Taking the larger intrinsic size on each axis lets the split line cover both images;
        // e.g. drawables of 100x50 and 80x120 give a 100 by 120 area.
        maxWidth = Math.max(drawableA.getIntrinsicWidth(), drawableB.getIntrinsicWidth());
        maxHeight = Math.max(drawableA.getIntrinsicHeight(), drawableB.getIntrinsicHeight());

        if (forward) {
            frontView = viewA;
            backView = viewB;
        } else {
            frontView = viewB;
            backView = viewA;
        }
        setAnimationListener(this);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (phase == 0) { // vertical in
            frontView.setClipBounds(0, 0, maxWidth, (int)(maxHeight * interpolatedTime));
            backView.setClipBounds(0, (int)(maxHeight * interpolatedTime), maxWidth, maxHeight);
        } else if (phase == 1) { //horizontalIn
            frontView.setClipBounds(0, 0, (int) (maxWidth * interpolatedTime), maxHeight);
            backView.setClipBounds((int) (maxWidth * interpolatedTime), 0, maxWidth, maxHeight);
        } else if (phase == 2) { // vertical out
            // The out phases run time backwards, so the line moves from the far edge toward zero;
            // at interpolatedTime 0.25 and maxHeight 120, the front view shows rows 0 to 90.
            interpolatedTime = 1 - interpolatedTime;
            frontView.setClipBounds(0, 0, maxWidth, (int)(maxHeight * interpolatedTime));
            backView.setClipBounds(0, (int)(maxHeight * interpolatedTime), maxWidth, maxHeight);
        } else if (phase == 3) { //horizontalOut
            interpolatedTime = 1 - interpolatedTime;
            frontView.setClipBounds(0, 0, (int) (maxWidth * interpolatedTime), maxHeight);
            backView.setClipBounds((int) (maxWidth * interpolatedTime), 0, maxWidth, maxHeight);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat( Animation animation ) {
        if (repeatMode != -1) {
            forward = !forward;
        } else {   
            // Starting at phase 0 with viewA in front, the cycle goes 0 (A front), 1 (B front), 2
            // (B front), 3 (A front), then back to 0 with A in front.
            if (phase == 0) { //vertical in
                phase = 1;
                forward = !forward;
            } else if (phase == 1) {  //horizontal in
                phase = 2;
            } else if (phase == 2) { //vertical out
                phase = 3;
                forward = !forward;
            } else if (phase == 3) { //horizontal out
                phase = 0;
            }
        }
        if (forward) {
            frontView = viewA;
            backView = viewB;
        } else {
            frontView = viewB;
            backView = viewA;
        }
    } 
}
