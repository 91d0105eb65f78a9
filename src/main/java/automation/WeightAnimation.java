/*
 * Animates a widget's layout weight by interpolating linearly from a start to an end weight and
 * writing the result to the widget on every frame. It also serves as an animation spec that
 * exposes a primary interpolator, a reverse one chosen from the primary's type, and access to its
 * start offset.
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

import app.animation.AccelerateDecelerateInterpolatorCompat;
import app.animation.AnimationSpec;
import app.animation.LinearInterpolatorCompat;

public final class WeightAnimation extends Animation  implements AnimationSpec {
    private float startWeight;
    private float endWeight;
    private Interpolator mInterpolator, reverseInterpolator;
    private LuaWidget widget;

    public WeightAnimation(LuaWidget luaWidget, float fromWeight, float toWeight) {
        startWeight = fromWeight;
        endWeight = toWeight;
        widget = luaWidget;
    }

    /**
     * Reports bound changes because a new weight changes the widget's size within its layout.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 1 and end 3, interpolatedTime 0.5 gives 1 + 0.5 × 2 = 2; the time has already
        // been eased by the animation's own interpolator.
        float weight = startWeight + (interpolatedTime * (endWeight - startWeight));
        widget.setWeight(weight);
    }

    @Override
    public final Interpolator getPrimaryInterpolator() {
        return mInterpolator;
    }

    @Override
    public final Interpolator getSecondaryInterpolator() {
        return reverseInterpolator;
    }
  
    /**
     * Stores the interpolator and picks a matching one for the reverse direction.
     */
    public final void setForwardInterpolator(Interpolator interpolator){
        mInterpolator = interpolator;
        // Accelerate and decelerate map to each other, linear and the compat linear map to each
        // other, accelerate-decelerate maps to its compat form, and any other type, including
        // null, falls back to the compat linear.
        if(mInterpolator instanceof LinearInterpolator)
            reverseInterpolator = new LinearInterpolatorCompat();
        else if(mInterpolator instanceof AccelerateInterpolator){
            reverseInterpolator = new DecelerateInterpolator();
        }else if(mInterpolator instanceof DecelerateInterpolator){
            reverseInterpolator = new AccelerateInterpolator();
        }else if(mInterpolator instanceof LinearInterpolatorCompat)
            reverseInterpolator = new LinearInterpolator();
        else if(mInterpolator instanceof AccelerateDecelerateInterpolator)
            reverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
        else
            reverseInterpolator = new LinearInterpolatorCompat();
    }
   
    @Override
    public final long readStartOffset() {
        return getStartOffset();
    }

    /**
     * Resets the start offset; the given delay is not applied.
     */
    @Override
    public final void clearStartOffset(long delay) {
        setStartOffset(0);
    }

    @Override
    public final Animation asAnimation() {
        return this;
    }
}
