/*
 * Animates one dimension of a LuaWidget as an Android view Animation. The constructor decides
 * whether width or height changes, and applyTransformation sets the interpolated size on the
 * widget every frame. setForwardInterpolator pairs the chosen interpolator with a mirrored reverse
 * one for the InterpolatedAnimation getters. Both getters return null until setForwardInterpolator
 * runs.
 */
package automation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

@SuppressWarnings("PMD")
public final class WidgetResizeAnimation extends Animation implements
        InterpolatedAnimation {

    private LuaWidget widget;

    /**
     * Left at -1 unless one dimension starts and ends at zero, and then applyTransformation leaves
     * the widget untouched.
     */
    private int type = -1;
    private static int TYPE_WIDTH = 0;
    private static int TYPE_HEIGHT = 1;

    private float endHeight;
    private float endWidth;
    private float startHeight;
    private float startWidth;

    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    public WidgetResizeAnimation(final LuaWidget wdgt,
            final float startWidthVal, final float startHeightVal,
            final float endWidthVal, final float endHeightVal) {
        super();
        this.endHeight = endHeightVal;
        this.endWidth = endWidthVal;
        this.startHeight = startHeightVal;
        this.startWidth = startWidthVal;

        // only the dimension whose other dimension stays at zero is animated
        if ((this.startHeight == this.endHeight) && (this.startHeight == 0)) {
            this.type = TYPE_WIDTH;
        }
        // Checked last, so if width and height both stay at zero the animation is treated as a
        // height change.
        if ((this.startWidth == this.endWidth) && (this.startWidth == 0)) {
            this.type = TYPE_HEIGHT;
        }
        this.widget = wdgt;
    }

    /**
     * True tells the Android framework that the animated widget's bounds change.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime,
            Transformation transform) {
        // Sizes are computed in float and truncated by the cast: startHeight 10, endHeight 110 at
        // time 0.333 give 43.3, so setHeight(43). The Transformation is not used.
        if (type == TYPE_HEIGHT) {
            final float h = (endHeight - startHeight) * interpolatedTime
                    + startHeight;
            widget.setHeight((int) h);
        }
        if (type == TYPE_WIDTH) {
            final float w = (endWidth - startWidth) * interpolatedTime
                    + startWidth;
            widget.setWidth((int) w);
        }
    }

    @Override
    public final Interpolator getForwardInterpolator() {
        return mInterpolator;
    }

    @Override
    public final Interpolator getReverseInterpolator() {
        return reverseInterpolator;
    }

    /**
     * The mapping mirrors the curve: accelerate becomes decelerate and back, LinearInterpolator
     * and LinearInterpolatorCompat swap, and AccelerateDecelerateInterpolator becomes
     * SmoothInterpolator. Any other value, null included, gets LinearInterpolatorCompat.
     */
    public final void setForwardInterpolator(final Interpolator interpolator) {
        this.mInterpolator = interpolator;
        if (this.mInterpolator instanceof LinearInterpolator) {
            reverseInterpolator = new LinearInterpolatorCompat();
        } else if (this.mInterpolator instanceof AccelerateInterpolator) {
            reverseInterpolator = new DecelerateInterpolator();
        } else if (this.mInterpolator instanceof DecelerateInterpolator) {
            reverseInterpolator = new AccelerateInterpolator();
        } else if (this.mInterpolator instanceof LinearInterpolatorCompat) {
            reverseInterpolator = new LinearInterpolator();
        } else if (this.mInterpolator instanceof AccelerateDecelerateInterpolator) {
            reverseInterpolator = new SmoothInterpolator();
        } else {
            reverseInterpolator = new LinearInterpolatorCompat();
        }
    }

    @Override
    public final long getStartDelay() {
        return getStartOffset();
    }

    /**
     * Ignores its argument and zeroes the start offset, which getStartDelay reports.
     */
    @Override
    public final void resetStartOffset(long param) {
        setStartOffset(0);
    }

    @Override
    public final Animation getAnimation() {
        return this;
    }
}
