/*
 * Moves a LuaWidget along one axis as an Android view Animation. The constructor picks X or Y from
 * the start and end points, and applyTransformation writes the interpolated coordinate straight to
 * the widget on each frame. setForwardInterpolator stores an interpolator together with a mirrored
 * reverse one, and the InterpolatedAnimation getters hand these out. Both getters return null
 * until setForwardInterpolator has been called.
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
public final class WidgetPositionAnimation extends Animation implements
        InterpolatedAnimation {

    private LuaWidget widget;

    /**
     * Stays -1 unless the constructor picks an axis, and with -1 applyTransformation moves
     * nothing, so a diagonal move such as (10,10) to (50,80) has no effect.
     */
    private int type = -1;
    private static int TYPE_X = 0;
    private static int TYPE_Y = 1;

    private int endX;
    private int endY;
    private int startX;
    private int startY;

    private Interpolator mInterpolator;
    private Interpolator reverseInterpolator;

    public WidgetPositionAnimation(final LuaWidget wdgt, final int startX,
            final int startY, final int endX, final int endY) {
        super();
        this.endX = endX;
        this.endY = endY;
        this.startX = startX;
        this.startY = startY;

        // only the axis whose other coordinate stays at zero is animated
        if ((this.startX == this.endX) && (this.startX == 0)) {
            this.type = TYPE_Y;
        }
        // This check runs second, so when both axes stay at zero, e.g. (0,0) to (0,0), TYPE_X
        // wins.
        if ((this.startY == this.endY) && (this.startY == 0)) {
            this.type = TYPE_X;
        }
        this.widget = wdgt;
    }

    /**
     * Returning true tells the Android animation framework that the widget's bounds change while
     * this runs.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime,
            final Transformation transform) {
        // The position is applied as computed. For example, startX 0, endX 100 and time
        // 0.5 give dx 50, so setX(50). The int cast truncates toward zero.
        if (this.type == TYPE_X) {
            final int dx = this.startX
                    + (int) (interpolatedTime * (this.endX - this.startX));
            widget.setX(dx);
        }

        // Y follows the same rule: startY 20, endY -40 and time 0.25 give 20 + (int)(-15.0) = 5.
        // The Transformation argument is never used; the widget itself is moved.
        if (this.type == TYPE_Y) {
            final int dy = this.startY
                    + (int) (interpolatedTime * (this.endY - this.startY));
            widget.setY(dy);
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
     * The reverse is the mirror curve: accelerate and decelerate swap, the two linear kinds swap,
     * and accelerate-decelerate maps to SmoothInterpolator. Anything else, null included, falls
     * back to LinearInterpolatorCompat.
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

    @Override
    public final Animation getAnimation() {
        return this;
    }

    /**
     * The argument is ignored and the offset is always reset to zero, so getStartDelay then
     * returns 0.
     */
    @Override
    public final void resetStartOffset(long param) {
        setStartOffset(0);
    }
}
