package app.animation;

import android.util.SparseArray;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.TreeMap;

/**
 * widget.animate(animation, config, callbacks): turns the animation voltmx.ui.createAnimation made
 * (step percent -> {property: value, ..., stepConfig: {timingFunction}}) into keyframes and plays
 * them on the widget with a WidgetAnimator. config holds duration and delay (seconds), iterationCount,
 * fillMode and direction; callbacks animationStart / animationEnded / animationIterationEnd.
 */
public final class WidgetAnimationStarter {
    private static final String STEP_CONFIG = "stepConfig";
    private static final String TIMING_FUNCTION = "timingFunction";

    private WidgetAnimationStarter() {
    }

    /** Starts the animation on the widget's view; returns its animator, null when nothing plays. */
    public static WidgetAnimator start(LuaWidget widget, Object animation, Object config, Object callbacks) {
        WidgetAnimator animator = prepare(widget, animation, config, callbacks);
        // Direction 1 is already playing backwards (WidgetAnimator reversed it).
        if (animator != null && !animator.animator.isStarted()) {
            animator.animator.start();
        }
        return animator;
    }

    /** The widget's animator for the animation, with its listeners, not started; null when nothing would play. */
    public static WidgetAnimator prepare(LuaWidget widget, Object animation, Object config, Object callbacks) {
        if (!(animation instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid parameters for animate: an animation made by createAnimation is needed");
        }
        if (widget.getWidget() == null) {
            KonyApplication.getKonyLoggerInstance().log(2, "WidgetAnimator", "animate: " + widget.getID() + " has no view yet");
            return null;
        }
        SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys = parseKeyframes((LuaTable) animation);
        WidgetAnimator animator = new WidgetAnimator(widget);
        animator.listener = widget;
        animator.start(keys, false, config instanceof LuaTable ? config : LuaNil.nil,
                callbacks instanceof LuaTable ? callbacks : LuaNil.nil);
        if (animator.animator == null) {
            return null;
        }
        // Script callbacks go through CallbackListener, which also tells the widget at the end.
        if (callbacks instanceof LuaTable) {
            animator.animator.addListener(new CallbackListener(animator, keys));
        } else {
            animator.animator.addListener(new AnimationEndListener(animator));
        }
        widget.animationIsDone = false;
        return animator;
    }

    /** Property code -> step percent -> (property code -> value), as AnimatorBase describes. */
    static SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> parseKeyframes(LuaTable animation) {
        SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys = new SparseArray<>();
        for (int i = 0; i < animation.list.size(); i++) {
            addStep(keys, (double) (i + 1), animation.list.get(i));
        }
        for (Object entry : animation.map.entrySet()) {
            addStep(keys, ((Map.Entry<?, ?>) entry).getKey(), ((Map.Entry<?, ?>) entry).getValue());
        }
        return keys;
    }

    private static void addStep(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys, Object percentKey, Object step) {
        if (!(step instanceof LuaTable)) {
            return;
        }
        float percent;
        try {
            percent = percentKey instanceof Number ? ((Number) percentKey).floatValue() : Float.parseFloat(String.valueOf(percentKey).trim());
        } catch (NumberFormatException e) {
            return;
        }
        LuaTable properties = (LuaTable) step;
        Object stepConfig = properties.getTable(STEP_CONFIG);
        Object timing = stepConfig instanceof LuaTable ? ((LuaTable) stepConfig).getTable(TIMING_FUNCTION) : LuaNil.nil;
        for (Object entry : properties.map.entrySet()) {
            Object name = ((Map.Entry<?, ?>) entry).getKey();
            Object value = ((Map.Entry<?, ?>) entry).getValue();
            int source = propertyCode(String.valueOf(name));
            if (source < 0) {
                continue;
            }
            DimensionValue dimension;
            if (source == 29 || source == 30 || source == 31 || source == 33) {
                // Colors, gradients and the anchor point are kept as they are.
                dimension = new DimensionValue(source, value, timing, 0f, (byte) 0);
            } else if (value instanceof Number || value instanceof String || value instanceof TransformState) {
                dimension = new DimensionValue(source, value, timing, 0f);
            } else {
                continue;
            }
            TreeMap<Float, SparseArray<DimensionValue>> frames = keys.get(source);
            if (frames == null) {
                frames = new TreeMap<>();
                keys.put(source, frames);
            }
            SparseArray<DimensionValue> atPercent = frames.get(percent);
            if (atPercent == null) {
                atPercent = new SparseArray<>();
                frames.put(percent, atPercent);
            }
            atPercent.put(source, dimension);
        }
    }

    /** The property code of a widget property an animation step may set, -1 for any other key. */
    static int propertyCode(String name) {
        String[] names = {LuaWidget.ATTR_WIDGET_HEIGHT, LuaWidget.ATTR_WIDGET_WIDTH, null, LuaWidget.ATTR_WIDGET_TOP,
                LuaWidget.ATTR_WIDGET_LEFT, LuaWidget.ATTR_WIDGET_BOTTOM, LuaWidget.ATTR_WIDGET_RIGHT,
                LuaWidget.ATTR_WIDGET_TRANSFORM};
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        String[] more = {LuaWidget.ATTR_WIDGET_MIN_WIDTH, LuaWidget.ATTR_WIDGET_MAX_WIDTH, LuaWidget.ATTR_WIDGET_MIN_HEIGHT,
                LuaWidget.ATTR_WIDGET_MAX_HEIGHT, LuaWidget.ATTR_WIDGET_CENTERX, LuaWidget.ATTR_WIDGET_CENTERY,
                LuaWidget.ATTR_WIDGET_OPACITY, LuaWidget.ATTR_WIDGET_ZINDEX, LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR,
                LuaWidget.ATTR_WIDGET_ANCHOR_POINT, LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, LuaWidget.ATTR_WIDGET_BORDER_WIDTH,
                LuaWidget.ATTR_WIDGET_BORDER_COLOR, LuaWidget.ATTR_WIDGET_CORNER_RADIUS};
        for (int i = 0; i < more.length; i++) {
            if (name.equals(more[i])) {
                return 21 + i;
            }
        }
        return -1;
    }
}
