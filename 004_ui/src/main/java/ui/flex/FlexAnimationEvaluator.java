/*
 * Interpolates between two AnimationValue points of a flex-layout animation and writes the result
 * straight into the widget, so the real work is a side effect. The owner AnimationParams supplies
 * the interpolator, resolves raw values and performs the compound transforms. The flex-parent
 * check reads the owner's widget, while every setter goes to the widget passed to the constructor.
 * A NaN value field marks its end point as missing, and how a missing point is handled depends on
 * whether the parent lays out as flex.
 */
package ui.flex;

import android.animation.TypeEvaluator;
import android.view.animation.Interpolator;

import com.solvavo.api.ui.LuaWidget;

final class FlexAnimationEvaluator implements TypeEvaluator
{
    private AnimationParams owner;
    private LuaWidget widget;
    
    public FlexAnimationEvaluator(final AnimationParams owner, final LuaWidget widget) {
        super();
        this.owner = owner;
        this.widget = widget;
    }
    
    public final Object evaluate(final float n, final Object o, final Object o2) {
        final AnimationValue animationValue = (AnimationValue)o;
        final AnimationValue animationValue2 = (AnimationValue)o2;
        boolean endMissing = false;
        boolean startMissing = false;
        float start = 0.0f;
        float end = 0.0f;
        Interpolator interpolator;
        // Modes 0 and 2 take the interpolator from the start value; any other mode takes it from
        // the end value.
        if (this.owner.mode != 0 && this.owner.mode != 2) {
            interpolator = this.owner.getInterpolator(animationValue2.interpolatorType);
        }
        else {
            interpolator = this.owner.getInterpolator(animationValue.interpolatorType);
        }
        // The eased fraction, not the raw fraction n, drives every blend below and is the fraction
        // handed to the transform methods.
        final float interpolation = interpolator.getInterpolation(n);
        if (Float.isNaN(animationValue.value)) {
            startMissing = true;
        }
        else {
            start = this.owner.resolveValue(animationValue.value, animationValue);
        }
        if (Float.isNaN(animationValue2.value)) {
            endMissing = true;
        }
        else {
            end = this.owner.resolveValue(animationValue2.value, animationValue2);
        }
        // Unit passed to the setters with a computed number; each both-missing or unrecoverable
        // branch replaces it with -1 together with a fixed sentinel number.
        long valueUnit = 805306368L;
        Number number;
        if (this.owner.widget.isParentTypeFlex()) {
            if (endMissing && startMissing) {
                number = 9221120237041090560L;
                valueUnit = -1L;
            }
            else {
                // a missing end point falls back to the widget's current flex value
                if (startMissing) {
                    start = this.owner.resolveValue(animationValue.flexValue, animationValue.propertyName);
                }
                else if (endMissing) {
                    end = this.owner.resolveValue(animationValue2.flexValue, animationValue2.propertyName);
                }
                // Linear blend on the eased fraction: start 10, end 30 and fraction 0.25 give 10 +
                // 0.25 * 20 = 15.
                number = start + interpolation * (end - start);
            }
        }
        else if (endMissing && startMissing) {
            number = 9221120237041090560L;
            valueUnit = -1L;
        }
        else if (startMissing) {
            // Outside a flex parent a missing start counts as zero: end 100 at fraction 0.5 gives
            // 50.
            number = interpolation * end;
        }
        else if (endMissing) {
            // Outside a flex parent a missing end has no fallback, so only the sentinel is set.
            number = 9221120237041090560L;
            valueUnit = -1L;
        }
        else {
            number = start + interpolation * (end - start);
        }
        // The start value's property code picks the setter; a code not listed here, such as 2,
        // sets nothing.
        if (animationValue.propertyName == 0) {
            this.widget.setFlexHeight(number, valueUnit);
        }
        else if (animationValue.propertyName == 1) {
            this.widget.setFlexWidth(number, valueUnit);
        }
        else if (animationValue.propertyName == 3) {
            this.widget.setFlexTop(number, valueUnit);
        }
        else if (animationValue.propertyName == 4) {
            this.widget.setFlexLeft(number, valueUnit);
        }
        else if (animationValue.propertyName == 5) {
            this.widget.setFlexBottom(number, valueUnit);
        }
        else if (animationValue.propertyName == 6) {
            this.widget.setFlexRight(number, valueUnit);
        }
        else if (animationValue.propertyName == 24) {
            this.widget.setFlexMaxHeight(number, valueUnit);
        }
        else if (animationValue.propertyName == 23) {
            this.widget.setFlexMinHeight(number, valueUnit);
        }
        else if (animationValue.propertyName == 22) {
            this.widget.setFlexMaxWidth(number, valueUnit);
        }
        else if (animationValue.propertyName == 21) {
            this.widget.setFlexMinWidth(number, valueUnit);
        }
        else if (animationValue.propertyName == 25) {
            this.widget.setFlexCenterX(number, valueUnit);
        }
        else if (animationValue.propertyName == 26) {
            this.widget.setFlexCenterY(number, valueUnit);
        }
        else if (animationValue.propertyName == 27) {
            // The transform codes ignore number and valueUnit and let the owner blend the two
            // whole AnimationValue objects with the eased fraction.
            this.owner.TransformSize(animationValue, animationValue2, interpolation);
        }
        else if (animationValue.propertyName == 28) {
            this.owner.TransformRotation(animationValue, animationValue2, interpolation);
        }
        else if (animationValue.propertyName == 7) {
            this.owner.TransformAlpha(animationValue, animationValue2, interpolation);
        }
        else if (animationValue.propertyName == 29) {
            this.owner.TransformPosition(animationValue, animationValue2, interpolation);
        }
        // The end object goes back unchanged; the widget already holds the new value by this
        // point.
        return o2;
    }
}
