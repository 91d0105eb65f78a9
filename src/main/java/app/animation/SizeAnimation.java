/*
 * Resizes a widget along one dimension during an Android view animation, setting its width or
 * height on each frame. The constructor picks the dimension from the start and end sizes, and
 * applyTransformation interpolates and truncates to int. setBaseInterpolator stores a primary
 * interpolator plus a paired one for getSecondaryInterpolator.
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

public final class SizeAnimation extends Animation implements AnimationSpec {
    private LuaWidget    widget;
    private float        endHeight;
    private float        endWidth;
    private float        startHeight;
    private float        startWidth;
    /**
     * -1 means neither dimension is animated. That is the case when width and height each have a
     * nonzero start or end.
     */
    private int          mode             = -1;
    private static int   MODE_WIDTH       = 0;
    private static int   MODE_HEIGHT      = 1;

    private Interpolator interpolator;
    private Interpolator inverseInterpolator;

    public SizeAnimation(LuaWidget widget, float startWidth, float startHeight, float endWidth, float endHeight) {
        this.endHeight = 0.0F;
        this.endWidth = 0.0F;
        this.startHeight = 0.0F;
        this.startWidth = 0.0F;
        this.mode = -1;
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        // A height going from 0 to 0 selects width. The width check runs after it and overrides
        // it, so all four sizes at 0 give MODE_HEIGHT.
        if(this.startHeight == this.endHeight && this.startHeight == 0.0F) {
            this.mode = MODE_WIDTH;
        }

        if(this.startWidth == this.endWidth && this.startWidth == 0.0F) {
            this.mode = MODE_HEIGHT;
        }

        this.widget = widget;
    }

    public final boolean willChangeBounds() {
        return true;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        float width = 0.0F;
        float height = 0.0F;
        if(this.mode == MODE_HEIGHT) {
            // Linear interpolation: start 100 and end 200 at time 0.5 give 150. The int cast
            // truncates, so start 10 and end 15 at 0.5 give 12.5, and 12 is set.
            height = (this.endHeight - this.startHeight) * interpolatedTime + this.startHeight;
            this.widget.setHeight((int)height);
        }

        if(this.mode == MODE_WIDTH) {
            width = (this.endWidth - this.startWidth) * interpolatedTime + this.startWidth;
            this.widget.setWidth((int)width);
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
    
    public final void setBaseInterpolator(Interpolator interpolator){
        // The first matching type decides the companion. Accelerate and decelerate swap,
        // LinearInterpolator and LinearInterpolatorCompat swap, and accelerate-decelerate maps to
        // its Compat class. Any other type, null included, gets LinearInterpolatorCompat.
        this.interpolator = interpolator;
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
    public final void clearStartOffset(long d){
        this.setStartOffset(0L);
    }
    @Override
    public final Animation asAnimation() {
        return this;
    }
}
