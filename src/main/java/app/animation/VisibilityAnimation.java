/*
 * Switches a widget's visibility at the end of an Android view animation instead of changing it
 * gradually. The stored visibility code is applied once the interpolated time reaches 1.0.
 * setBaseInterpolator pairs the primary interpolator with a companion that
 * getSecondaryInterpolator returns.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class VisibilityAnimation extends Animation implements AnimationSpec {
    private LuaWidget      widget;
    /**
     * Any nonzero code is passed to the widget as true, and zero as false.
     */
    private int            visibility;
    private Interpolator   interpolator;
    private Interpolator   inverseInterpolator;

    public VisibilityAnimation(LuaWidget lwidget, int visibility) {
        this.widget = lwidget;
        this.visibility = visibility;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Exact comparison with 1.0F, so earlier frames do nothing. For example, times 0.3 and 0.9
        // leave the widget untouched, and the change appears only at the end value.
        if(interpolatedTime == 1.0F) {
            this.widget.setVisibility(this.visibility != 0);
        }
    }

    @Override
    public final Interpolator getPrimaryInterpolator() {
        return interpolator;
    }
    
    @Override
    public final Interpolator getSecondaryInterpolator() {
        return inverseInterpolator;
    }
    
    public final void setBaseInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Same pairing as the other animations: accelerate and decelerate swap, the linear types
        // swap, and others fall back to LinearInterpolatorCompat.
        if(this.interpolator instanceof LinearInterpolator){
            this.inverseInterpolator = new LinearInterpolatorCompat();
        }else if(this.interpolator instanceof AccelerateInterpolator){
            this.inverseInterpolator = new DecelerateInterpolator();
        }else if(this.interpolator instanceof DecelerateInterpolator){
            this.inverseInterpolator = new AccelerateInterpolator();
        }
        else if(this.interpolator instanceof LinearInterpolatorCompat){
            this.inverseInterpolator = new LinearInterpolator();
        }else if(this.interpolator instanceof AccelerateDecelerateInterpolator){
            this.inverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
        }else{
            this.inverseInterpolator = new LinearInterpolatorCompat();
        }
    }
    
    @Override
    public final long readStartOffset() {
        return this.getStartOffset();
    }
    
    @Override
    public final Animation asAnimation() {
        // The qualified this is the same instance as a plain this.
        return VisibilityAnimation.this;
    }

	@Override
	public final void clearStartOffset(long delay) {
        this.setStartOffset(0L);
 }
}
