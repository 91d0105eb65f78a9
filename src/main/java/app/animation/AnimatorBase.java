package app.animation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.animation.FlexNativeView.FlexUnits;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;

/**
 * What the widget animators share: the animated widget and its view, the options of a run and the
 * script's callbacks, and the keyframes: property code, then time in percent (0 to 100), then
 * property code again with the value. Property codes: 0 height, 1 width, 2 weight, 3 top, 4 left,
 * 5 bottom, 6 right, 7 transform, 21 minWidth, 22 maxWidth, 23 minHeight, 24 maxHeight, 25 centerX,
 * 26 centerY, 27 opacity, 28 zIndex, 29 backgroundColor, 30 anchorPoint, 31 gradient border,
 * 32 borderWidth, 33 borderColor, 34 cornerRadius.
 */
public abstract class AnimatorBase {
    LuaWidget widget;
    View view;
    /** Told on the handler's thread when the animation has ended. */
    LuaWidget listener;
    /**
     * Bound to the main looper, so scheduled callbacks run on the UI thread whatever thread starts
     * the run.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframes;
    /** Duration and start delay in milliseconds. */
    int animationDuration;
    int startDelay;
    /** Runs to play; 0 repeats forever. */
    int iterationCount;
    /** 0 forwards, 1 backwards, 2 alternate (forwards first), 3 alternate backwards first. */
    int direction;
    /** 0 forwards (keep the end), 1 backwards (start values first, then restore), 2 both, 3 none. */
    int fillMode;
    /**
     * Sizes captured when the run starts. A value of 0 or less makes parentSize ask the widget
     * again.
     */
    int parentWidth;
    int parentHeight;
    int widgetWidth;
    int widgetHeight;
    /**
     * How start values (during the delay) and fill values are written into flex properties: 0 in the
     * keyframe's own unit, so "50%" stays relative to the parent; 1 in pixels measured at the start.
     */
    int delayValueMode;
    int fillValueMode;
    Object startCallback;
    Object endCallback;
    Object iterationEndCallback;

    /** Builds the animators for the keyframes; fromInit starts them at once, else the caller does. */
    public abstract void start(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys, boolean fromInit,
                               Object config, Object callbacks);

    /** Stops the animation (view animations here; property animators override it). */
    public void cleanAnimations(boolean reRun) {
        View target = widget.getWidget();
        // A widget without a view has nothing to clear.
        if (target != null) {
            target.clearAnimation();
        }
    }

    /** What plays now: the view's running animation here; property animators override it. */
    public Object getAnimator() {
        View target = widget.getWidget();
        return target != null ? target.getAnimation() : null;
    }

    /**
     * A keyframe's timing function: a name ("linear", "ease", "easeIn", "easeOut", "easeInOut", also
     * with dashes) or its number 0 to 4 in that order. Anything else is linear.
     */
    Interpolator getInterpolator(Object timingFunction) {
        // A null timing function, or one of another type, keeps code 0 and plays linear.
        int code = 0;
        if (timingFunction instanceof Number) {
            code = ((Number) timingFunction).intValue();
        } else if (timingFunction instanceof String) {
            // Example: "ease-in-out" becomes "easeinout" and so code 4. Case and dashes do not
            // matter.
            String name = ((String) timingFunction).replace("-", "").toLowerCase();
            code = name.equals("ease") ? 1 : name.equals("easein") ? 2 : name.equals("easeout") ? 3
                    : name.equals("easeinout") ? 4 : 0;
        }
        switch (code) {
            // "ease" and "easeInOut" share one curve here.
            case 1:
            case 4:
                return new AccelerateDecelerateInterpolator();
            case 2:
                return new AccelerateInterpolator();
            case 3:
                return new DecelerateInterpolator();
            default:
                return new LinearInterpolator();
        }
    }

    /** The curve for playing a forwards curve backwards: accelerate and decelerate swap, the others mirror. */
    static Interpolator mirrorOf(Interpolator forward) {
        if (forward instanceof LinearInterpolator) {
            return new LinearInterpolatorCompat();
        } else if (forward instanceof AccelerateInterpolator) {
            return new DecelerateInterpolator();
        } else if (forward instanceof DecelerateInterpolator) {
            return new AccelerateInterpolator();
        } else if (forward instanceof LinearInterpolatorCompat) {
            return new LinearInterpolator();
        } else if (forward instanceof AccelerateDecelerateInterpolator) {
            return new AccelerateDecelerateInterpolatorCompat();
        }
        // Any other curve is reversed as mirrored linear.
        return new LinearInterpolatorCompat();
    }

    private static boolean isHorizontal(int source) {
        // Width, left, right, minWidth, maxWidth and centerX measure along the parent's width.
        // Every other code measures along its height.
        return source == 1 || source == 4 || source == 6 || source == 21 || source == 22 || source == 25;
    }

    private int parentSize(int source) {
        if (isHorizontal(source)) {
            // A size captured at the start wins. 0 or less means it was not captured, so the
            // widget's current parent size is used.
            return parentWidth > 0 ? parentWidth : widget.getParentWidth();
        }
        return parentHeight > 0 ? parentHeight : widget.getParentHeight();
    }

    /** A keyframe number in pixels: dp scaled, % of the parent along the property's axis, px as is. */
    float convertValue(float value, DimensionValue dimension) {
        // Example: 50 with unit code 3 (%) on width, inside a 400 px wide parent, gives 200.
        return FlexUnits.resolve(FlexUnits.fromValue((double) value, dimension.unit), widget.getUnitContext(),
                parentSize(dimension.source));
    }

    /** A side a keyframe leaves unset, in pixels: factor (a fraction) of the parent along its axis. */
    float resolveFactor(float factor, int source) {
        // Example: factor 0.25 for top, inside a 600 px tall parent, gives 150.
        return factor * parentSize(source);
    }

    /** The script's animationStart / animationEnd callback: (widget, animation, elapsed seconds). */
    void invokeCallback(Object callback, int elapsedMs) {
        // A throwing script callback is logged and not rethrown, so the animation goes on. The
        // elapsed time is passed in seconds: 1500 ms gives 1.5.
        try {
            ((Function) callback).execute(new Object[]{widget, this, elapsedMs / 1000.0});
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "WidgetAnimator", Log.getStackTraceString(e));
        }
    }

    /** Runs the script's callback on the handler's thread delayMs from now, as invokeCallback does. */
    void scheduleCallback(final Object callback, final int delayMs) {
        handler.postDelayed(new Runnable() {
            public void run() {
                // The delay is also reported as the elapsed time.
                invokeCallback(callback, delayMs);
            }
        }, delayMs);
    }

    /** Whether this animation has keyframes for the property code. */
    boolean isAnimated(int source) {
        return keyframes != null && keyframes.get(source) != null;
    }

    /** Sets the widget to one keyframe of every property: frame 0 the last one, frame 1 the first. */
    void applyKeyframeValues(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys, int frame, int mode) {
        for (int i = 0; i < keys.size(); i++) {
            TreeMap<Float, SparseArray<DimensionValue>> frames = keys.valueAt(i);
            // Skipped because firstEntry and lastEntry return null on an empty map, and getValue
            // would then fail.
            if (frames.isEmpty()) {
                continue;
            }
            // Keys are times in ascending order. Example: with keys 0, 50 and 100, frame 0 takes
            // 100 and frame 1 takes 0. Any frame other than 0 acts as 1.
            SparseArray<DimensionValue> values = frame == 0 ? frames.lastEntry().getValue() : frames.firstEntry().getValue();
            for (int d = 0; d < values.size(); d++) {
                applyValue(values.valueAt(d), mode);
            }
        }
        // The widget's params are pushed once, after every property is written, not once per
        // property.
        widget.setWidgetParams();
    }

    private void applyValue(DimensionValue value, int mode) {
        int source = value.source;
        Object raw = value.rawValue;
        // Non-numeric properties are handled first because their value is in rawValue. The NaN
        // check below guards only the numeric ones.
        if (source == 7) {
            if (TransformUtil.isTransform(raw)) {
                widget.setTransform(raw);
            }
        } else if (source == 29) {
            if (raw instanceof LuaTable) {
                widget.setGradientBackground(widget.getGradientBackgroundColors(raw), widget.getGradientBackgroundAngle(raw),
                        widget.getGradientBackgroundColorStops(raw));
            } else if (raw != null) {
                widget.setBackgroundColor(ThemeReference.resolveColor(raw));
            }
        } else if (source == 30) {
            if (raw instanceof LuaTable) {
                widget.setAnchorPointValues(raw);
            }
        } else if (source == 31) {
            if (raw instanceof LuaTable) {
                widget.setGradientBorder(widget.getGradientBackgroundColors(raw), widget.getGradientBackgroundAngle(raw),
                        widget.getGradientBackgroundColorStops(raw));
            }
        } else if (source == 33) {
            if (raw != null) {
                widget.setBorderColor(ThemeReference.resolveColor(raw));
            }
        } else if (Float.isNaN(value.value)) {
            // A numeric property without a number keeps the widget's current value.
            return;
        } else if (source == 2) {
            widget.setWeight(value.value);
        } else if (source == 27) {
            widget.setOpacity(value.value);
        } else if (source == 28) {
            widget.setZIndex(value.value);
        } else if (source == 32) {
            // Border width and corner radius are truncated to whole numbers. Example: 2.7 becomes
            // 2.0.
            widget.setBorderWidth((double) (int) value.value);
        } else if (source == 34) {
            widget.setCornerRadius((double) (int) value.value);
        } else {
            // Mode 0 keeps the keyframe's number and unit. Any other mode converts to pixels now,
            // so a percentage no longer follows the parent.
            Double number = (double) (mode == 0 ? value.value : convertValue(value.value, value));
            long unit = mode == 0 ? value.unit : DimensionValue.UNIT_PX;
            setFlexProperty(source, number, unit);
        }
    }

    private void setFlexProperty(int source, Double number, long unit) {
        switch (source) {
            case 0: widget.setFlexHeight(number, unit); break;
            case 1: widget.setFlexWidth(number, unit); break;
            case 3: widget.setFlexTop(number, unit); break;
            case 4: widget.setFlexLeft(number, unit); break;
            case 5: widget.setFlexBottom(number, unit); break;
            case 6: widget.setFlexRight(number, unit); break;
            case 21: widget.setFlexMinWidth(number, unit); break;
            case 22: widget.setFlexMaxWidth(number, unit); break;
            case 23: widget.setFlexMinHeight(number, unit); break;
            case 24: widget.setFlexMaxHeight(number, unit); break;
            case 25: widget.setFlexCenterX(number, unit); break;
            case 26: widget.setFlexCenterY(number, unit); break;
            // Any code without a flex setter is ignored.
            default: break;
        }
    }
}
