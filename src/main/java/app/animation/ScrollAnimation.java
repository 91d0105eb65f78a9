package app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Scrolls a widget's view from one scroll position (x, y in pixels) to another. */
final class ScrollAnimation extends Animation implements AnimationSpec {
    private final LuaWidget widget;
    private final int fromX;
    private final int fromY;
    private final int toX;
    private final int toY;
    private Interpolator primaryInterpolator;
    private Interpolator secondaryInterpolator;

    ScrollAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
        this.widget = widget;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = widget.getWidget();
        if (view != null) {
            view.scrollTo(fromX + (int) ((toX - fromX) * interpolatedTime), fromY + (int) ((toY - fromY) * interpolatedTime));
        }
    }

    void setBaseInterpolator(Interpolator i) {
        primaryInterpolator = i;
        secondaryInterpolator = AnimatorBase.mirrorOf(i);
    }

    @Override
    public Interpolator getPrimaryInterpolator() {
        return primaryInterpolator;
    }

    @Override
    public Interpolator getSecondaryInterpolator() {
        return secondaryInterpolator;
    }

    @Override
    public long readStartOffset() {
        return getStartOffset();
    }

    @Override
    public void clearStartOffset(long currentTime) {
        setStartOffset(0);
    }

    @Override
    public Animation asAnimation() {
        return this;
    }
}
