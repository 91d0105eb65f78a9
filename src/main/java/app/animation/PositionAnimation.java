/*
 * Moves a widget along one axis during an Android view animation by setting its X or Y on each
 * frame. The constructor picks the axis from the coordinates, and applyTransformation interpolates
 * between start and end. setBaseInterpolator also chooses a paired secondary interpolator, which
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

public final class PositionAnimation extends Animation implements AnimationSpec {
    private LuaWidget    widget;
    private int          endX          = 0;
    private int          startX        = 0;
    private int          endY          = 0;
    private int          startY        = 0;
    /**
     * -1 means no axis is chosen, and applyTransformation then moves nothing. This happens when
     * neither axis has both its start and end at 0.
     */
    private int          mode          = -1;
    private static int   MODE_X        = 0;
    private static int   MODE_Y        = 1;

    private Interpolator interpolator;
    private Interpolator inverseInterpolator;
    
    public PositionAnimation(LuaWidget widget, int startX, int startY, int endX, int endY) {
        this.endX = endX;
        this.endY = endY;
        this.startX = startX;
        this.startY = startY;
        // An X range of 0 to 0 selects the Y axis. The Y check below runs second and wins, so all
        // four coordinates at 0 give MODE_X.
        if(this.startX == this.endX && this.startX == 0) {
            this.mode = MODE_Y;
        }

        if(this.startY == this.endY && this.startY == 0) {
            this.mode = MODE_X;
        }

        this.widget = widget;
    }

    /**
     * Tells the framework that this animation changes the view's bounds.
     */
    public final boolean willChangeBounds() {
        return true;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if(this.mode == 0) {
            // The position is set as computed. For example, start 0 and end 100 at time 0.5 gives
            // setX(50). The int cast truncates toward zero, so a delta of 5 at time 0.5 gives 2.
            this.widget.getWidget().setX(startX + (int)((float)(this.endX - startX) * interpolatedTime));
        }
        // Same formula on Y: start 20 and end 80 at time 0.25 give 20 + 15 = 35.
        if(this.mode == MODE_Y) {
            this.widget.getWidget().setY(startY + (int)((float)(this.endY - startY) * interpolatedTime));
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
    
    public final void setBaseInterpolator(LinearInterpolator linearinterpolator){
        // The first matching type picks the companion. Accelerate pairs with decelerate and back,
        // linear with LinearInterpolatorCompat and back, and accelerate-decelerate with its Compat
        // class. Anything else gets LinearInterpolatorCompat.
        this.interpolator = linearinterpolator;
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
