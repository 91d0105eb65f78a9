package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Blends a widget's container weight from one value to another. */
final class WeightAnimation extends SpecAnimation {
    private final LuaWidget widget;
    private final float fromWeight;
    private final float toWeight;

    WeightAnimation(LuaWidget widget, int fromWeight, int toWeight) {
        this.widget = widget;
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        widget.setWeight(fromWeight + (toWeight - fromWeight) * interpolatedTime);
    }

    /** Pairs the curve with its backwards mirror, as the other keyframe animations do. */}
