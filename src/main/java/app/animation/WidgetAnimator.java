/*
 * Drives Android property animations of a widget's layout, opacity, zIndex, transform, anchor,
 * color and border values from keyframe maps keyed by percentage time. start() snapshots the
 * widget's current values and raw attribute tables, reads timing and callback options from Lua
 * tables, and turns each keyframe map into PropertyValuesHolders that an ObjectAnimator runs
 * against the widget. On each frame WidgetEvaluator eases and interpolates two DimensionValues and
 * writes the result onto the widget through its setters, and an update listener then calls
 * setWidgetParams. Listeners apply start values when the animator starts and fill-mode values
 * through buildAnimators when it ends, while cleanAnimations cancels and releases the animator.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

// Animates widget properties such as height, width, top, bottom, left, right, maxHeight, minHeight, maxWidth, minWidth, centerX, centerY, opacity, zIndex, transform, backgroundColor, anchorPoint, gradientBorder, borderWidth, borderColor, and cornerRadius.
public final class WidgetAnimator extends AnimatorBase {
    /**
     * Flex layout values read in start() with the -1 factor before any keyframe is applied;
     * buildAnimators writes them back with the same factor when the fill mode is 1 or 3.
     */
    private Object savedFlexWidth;
    private Object savedFlexHeight;
    private Object savedFlexTop;
    private Object savedFlexBottom;
    private Object savedFlexLeft;
    private Object savedFlexRight;
    private Object savedFlexMaxHeight;
    private Object savedFlexMinHeight;
    private Object savedFlexMaxWidth;
    private Object savedFlexMinWidth;
    private Object savedFlexCenterX;
    private Object savedFlexCenterY;
    /**
     * Opacity before the animation; besides the fill-mode restore, WidgetEvaluator substitutes it
     * for an opacity keyframe whose value is NaN.
     */
    private float savedOpacity;
    /**
     * zIndex before the animation; WidgetEvaluator substitutes it for a zIndex endpoint that is
     * NaN or -1.
     */
    private float savedZIndex;
    /**
     * Starts as LuaNil.nil and is only replaced in start() when the widget has a table or string
     * background, so a widget without one keeps nil, or whatever an earlier start() stored. A
     * LuaTable here is restored as a gradient, anything else as a plain color.
     */
    private Object savedBackgroundColor = LuaNil.nil;
    private Object savedAnchorPoint;
    /**
     * The border and corner fields start as nil; buildAnimators restores each one only when that
     * property was animated or a non-nil value was saved.
     */
    private Object savedBorderGradient = LuaNil.nil;
    private Object savedBorderWidth = LuaNil.nil;
    private Object savedBorderColor = LuaNil.nil;
    private Object savedCornerRadius = LuaNil.nil;
    /**
     * Raw attribute tables captured in start(); only fill mode 1 writes them back, and it does so
     * after the saved values have been restored.
     */
    private Object widthTable;
    private Object heightTable;
    private Object topTable;
    private Object bottomTable;
    private Object leftTable;
    private Object rightTable;
    private Object maxHeightTable;
    private Object minHeightTable;
    private Object maxHeightEndTable;
    private Object minHeightEndTable;
    private Object centerXTable;
    private Object centerYTable;
    private Object opacityTable;
    private Object zIndexTable;
    /**
     * Transform before the animation; WidgetEvaluator casts it to TransformState to mark it dirty
     * when a keyframe transform is dirty.
     */
    private Object savedTransform;
    private Object transformTable;
    private Object backgroundColorTable;
    private Object anchorPointTable;
    private Object gradientBorderTable;
    private Object borderWidthTable;
    private Object borderColorTable;
    private Object cornerRadiusTable;
    /**
     * Camera distance endpoints copied from TransformState keyframes in the evaluator; unlike
     * scale, translation and rotation they get no constructor default and start at Java's 0.
     */
    private float startDepth;
    private float endDepth;
    /**
     * Public handle to the animator; null before the first start(), when no holder was built, and
     * after cleanAnimations, which is what the delayed start runnable checks before firing the
     * start event.
     */
    public ValueAnimator animator = null;
    /**
     * Set by cleanAnimations(true) while it cancels, so the end listener does not run
     * buildAnimators a second time; cleanAnimations resets it to false before returning.
     */
    boolean cancelled = false;
    private boolean autoStart = true;
    /**
     * Working endpoints of the transform segment being evaluated, overwritten on every transform
     * frame from the start and end keyframes and then blended into interpolatedTransform.
     */
    private float startRotation;
    private float endRotation;
    private float startScaleX;
    private float startScaleY;
    private float endScaleX;
    private float endScaleY;
    private float startTranslateX;
    private float startTranslateY;
    private float endTranslateX;
    private float endTranslateY;
    private float startShearX;
    private float endShearX;
    private float startShearY;
    private float endShearY;
    private float startPerspective;
    private float endPerspective;
    /**
     * One TransformState reused for all transform frames; it is created on the first such frame
     * and afterwards only its fields are updated before it is handed to setTransform.
     */
    private TransformState interpolatedTransform;

    /** Create an animator associated with the given widget.*/
    public WidgetAnimator(LuaWidget widget) {
        super();
        // Endpoints default to the identity transform (scale 1, no translation, shear, perspective
        // or rotation) so a keyframe without a TransformState blends against it.
        this.startScaleX = 1.0f;
        this.startScaleY = 1.0f;
        this.endScaleX = 1.0f;
        this.endScaleY = 1.0f;
        this.startTranslateX = 0.0f;
        this.startTranslateY = 0.0f;
        this.endTranslateX = 0.0f;
        this.endTranslateY = 0.0f;
        this.startShearX = 0.0f;
        this.endShearX = 0.0f;
        this.startShearY = 0.0f;
        this.endShearY = 0.0f;

        this.startPerspective = 0.0f;
        this.endPerspective = 0.0f;
        this.interpolatedTransform = null;

        this.startRotation = 0.0f;
        this.endRotation = 0.0f;

        this.widget = widget;
    }

    /** Replaces a missing start value of a flex child with the value resolved for zero. */
    private void fillMissingStart(DimensionValue value) {
        // Only a child of a flex parent with an unset (NaN) start gets the value resolveFactor
        // gives for a factor of 0; other widgets keep NaN, which WidgetEvaluator handles in its
        // non-flex branch.
        if (this.widget.isParentTypeFlex() && Float.isNaN(value.value)) {
            value.value = resolveFactor(0.0F, value.source);
        }
    }

    /**
     * Applies the first keyframe values of the animation, depending on
     * direction and fill mode.
     */
    void applyStartValues(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys, int mode) {
        // Direction 0 or 2 with fill mode 1 or 2 applies keyframe set 1; direction 1 or 3 with
        // fill mode 1 or 2 applies set 0; every other combination, including fill mode 0 or 3 or
        // an unknown direction, applies nothing. For directions 0 and 1, buildAnimators uses the
        // opposite index in fill modes 0 and 2.
        if (direction != 0 && direction != 2) {
            if ((direction == 1 || direction == 3) && (fillMode == 2 || fillMode == 1)) {
                applyKeyframeValues(keys, 0, mode);
            }
        } else if (fillMode == 2 || fillMode == 1) {
            applyKeyframeValues(keys, 1, mode);
            return;
        }
    }

    /**
     * Applies the fill mode once the animation is cleaned up: either the
     * keyframe values or the values saved before the animation started.
     */
    final void buildAnimators(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys) {
        // Fill modes 0 and 2 apply keyframe values picked by direction; 1 and 3 restore what
        // start() saved; any other fill mode enters the first branch but matches no inner
        // condition, so nothing is applied.
        if (fillMode != 3 && fillMode != 1) {
            if (fillMode == 0 || fillMode == 2) {
                if (direction == 0) {
                    applyKeyframeValues(keys, 0, fillValueMode);
                } else if (direction == 1) {
                    applyKeyframeValues(keys, 1, fillValueMode);
                } else if (direction == 2) {
                    // With direction 2 an odd count picks set 0 and an even one set 1; direction 3
                    // is the reverse. Example: direction 2 and count 3 gives set 0, count 2 gives
                    // set 1. An unset count stays -1, and -1 % 2 is -1 in Java, so direction 2
                    // picks set 0 and direction 3 picks set 1; count 0 (infinite) counts as even.
                    if (iterationCount % 2 != 0) {
                        applyKeyframeValues(keys, 0, fillValueMode);
                    } else {
                        applyKeyframeValues(keys, 1, fillValueMode);
                    }
                } else if (direction == 3) {
                    if (iterationCount % 2 == 0) {
                        applyKeyframeValues(keys, 0, fillValueMode);
                    } else {
                        applyKeyframeValues(keys, 1, fillValueMode);
                    }
                }
            }
        } else {
            // Each saved flex value is written back with factor -1, the same factor used when
            // start() read it.
            this.widget.setFlexWidth(savedFlexWidth, -1L);
            this.widget.setFlexHeight(savedFlexHeight, -1L);
            this.widget.setFlexLeft(savedFlexLeft, -1L);
            this.widget.setFlexRight(savedFlexRight, -1L);
            this.widget.setFlexTop(savedFlexTop, -1L);
            this.widget.setFlexBottom(savedFlexBottom, -1L);
            this.widget.setFlexMinHeight(savedFlexMinHeight, -1L);
            this.widget.setFlexMaxHeight(savedFlexMaxHeight, -1L);
            this.widget.setFlexMinWidth(savedFlexMinWidth, -1L);
            this.widget.setFlexMaxWidth(savedFlexMaxWidth, -1L);
            this.widget.setFlexCenterY(savedFlexCenterY, -1L);
            this.widget.setFlexCenterX(savedFlexCenterX, -1L);
            this.widget.setOpacity(savedOpacity);
            this.widget.setZIndex(savedZIndex);
            this.widget.setTransform(savedTransform);
            this.widget.setAnchorPointValues(savedAnchorPoint);
            // The background is restored only if it was animated (source 29) or a value was saved;
            // a saved LuaTable goes back through the gradient setter with its colors, angle and
            // stops, anything else as a plain color, which can be nil when only the animation flag
            // holds.
            if (this.isAnimated(29) || this.savedBackgroundColor != LuaNil.nil) {
                if (savedBackgroundColor instanceof LuaTable) {
                    widget.setGradientBackground(widget.getGradientBackgroundColors(savedBackgroundColor), widget.getGradientBackgroundAngle(savedBackgroundColor), widget.getGradientBackgroundColorStops(savedBackgroundColor));
                } else {
                    widget.setBackgroundColor(this.savedBackgroundColor);
                }
            }
            // Border width, border gradient, border color and corner radius follow the same rule:
            // restore when animated (sources 32, 31, 33, 34) or when a non-nil value was saved.
            if (this.isAnimated(32) || this.savedBorderWidth != LuaNil.nil) {
                this.widget.setBorderWidth(this.savedBorderWidth);
            }
            if (this.isAnimated(31) || this.savedBorderGradient != LuaNil.nil) {
                // The saved border gradient always goes through the gradient border setter, even
                // when it is nil and only the animation flag caused the restore.
                this.widget.setGradientBorder(widget.getGradientBackgroundColors(savedBorderGradient), widget.getGradientBackgroundAngle(savedBorderGradient), widget.getGradientBackgroundColorStops(savedBorderGradient));
            }
            if (this.isAnimated(33) || this.savedBorderColor != LuaNil.nil) {
                this.widget.setBorderColor(this.savedBorderColor);
            }
            if (this.isAnimated(34) || this.savedCornerRadius != LuaNil.nil) {
                this.widget.setCornerRadius(this.savedCornerRadius);
            }
        }

        // Fill mode 1 also writes the raw attribute tables back, so after the restore above the
        // widget's attribute tables match what they were before the animation.
        if (fillMode == 1) {
            this.widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, this.widthTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, this.heightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TOP, this.topTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, this.bottomTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, this.leftTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, this.rightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.maxHeightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.minHeightTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.maxHeightEndTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.minHeightEndTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, this.centerXTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, this.centerYTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, this.opacityTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, this.zIndexTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, this.transformTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, this.backgroundColorTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, this.anchorPointTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, this.gradientBorderTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, this.borderWidthTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, this.borderColorTable);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, this.cornerRadiusTable);
        }
    }

    /** Runs once the start delay has elapsed. */
    private void finishAnimation() {
        // Reached from the delayed runnable in start() and from cleanAnimations while the animator
        // is still waiting out its delay; it applies start values and fires the start callback
        // with the delay in milliseconds, skipping a null or nil callback.
        applyStartValues(keyframes, delayValueMode);
        if (startCallback != null && startCallback != LuaNil.nil) {
            invokeCallback(startCallback, startDelay);
        }
    }

    /**
     * Builds one ObjectAnimator on the widget from the keyframe maps: it captures parent and
     * widget sizes and every value a fill mode may restore, reads duration, delay, fill mode,
     * direction, count and callbacks, converts keyframes into PropertyValuesHolders per property
     * key, configures repeat, direction and interpolator, attaches listeners, and starts only when
     * fromInit is true.
     */
    @Override
    public final void start(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keys, boolean fromInit, Object duration, Object delay) {
        // With no keyframes the view gets an animator without property holders, and its end
        // listener only runs cleanAnimations(false).
        if (keys == null) {
            view = widget.getWidget();
            animator = ObjectAnimator.ofPropertyValuesHolder(view);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cleanAnimations(false);
                }
            });
            animator.start();
            return;
        }
        // An empty keyframe map returns before any state is captured and before the animator field
        // changes.
        if (keys.size() <= 0) {
            return;
        }

        if (this.widget.isParentTypeFlex()) {
            view = widget.getWidget();
            // Parent measured size is refreshed only when the view, the parent and the parent's
            // view all exist; otherwise parentWidth and parentHeight keep their earlier values.
            if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                parentHeight = widget.getParent().getWidget().getMeasuredHeight();
                parentWidth = widget.getParent().getWidget().getMeasuredWidth();
            }
        } else {
            view = widget.getWidget();
            if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                parentHeight = widget.getParent().getWidget().getMeasuredHeight();
                parentWidth = widget.getParent().getWidget().getMeasuredWidth();
            }
        }

        // Kept so finishAnimation and cleanAnimations(true) can reapply the keyframes after this
        // call returns.
        keyframes = keys;

        // Values before the animation, restored by the fill mode
        this.savedFlexWidth = this.widget.getFlexWidth(-1L);
        this.savedFlexHeight = this.widget.getFlexHeight(-1L);

        this.savedFlexTop = this.widget.getFlexTop(-1L);
        this.savedFlexBottom = this.widget.getFlexBottom(-1L);
        this.savedFlexLeft = this.widget.getFlexLeft(-1L);
        this.savedFlexRight = this.widget.getFlexRight(-1L);
        this.savedFlexMaxHeight = this.widget.getFlexMaxHeight(-1L);
        this.savedFlexMinHeight = this.widget.getFlexMinHeight(-1L);
        this.savedFlexMaxWidth = this.widget.getFlexMaxWidth(-1L);
        this.savedFlexMinWidth = this.widget.getFlexMinWidth(-1L);

        this.savedFlexCenterX = this.widget.getFlexCenterX(-1L);

        this.savedFlexCenterY = this.widget.getFlexCenterY(-1L);
        // savedOpacity and savedZIndex also serve WidgetEvaluator as fallbacks for NaN keyframes
        // during the run.
        this.savedOpacity = this.widget.getOpacity();
        this.savedZIndex = this.widget.getZIndex();
        this.savedAnchorPoint = this.widget.getAnchorPointValues();
        this.savedBorderWidth = this.widget.getBorderWidth();
        this.savedBorderGradient = this.widget.getGradientBorder();
        this.savedTransform = this.widget.getTransform();
        // A table background is saved as is for a gradient restore; a string is resolved through
        // ThemeReference to a color; any other type leaves the saved background unchanged.
        if (this.widget.getBackgroundColor() != LuaNil.nil) {
            if (this.widget.getBackgroundColor() instanceof LuaTable) {
                this.savedBackgroundColor = this.widget.getBackgroundColor();
            } else if (this.widget.getBackgroundColor() instanceof String) {
                this.savedBackgroundColor = com.solvavo.api.ui.ThemeReference.resolveColor(this.widget.getBackgroundColor());
            }
        }
        // Border color is resolved only when one is set; otherwise the field keeps its previous
        // value.
        if (this.widget.getBorderColor() != LuaNil.nil)
            this.savedBorderColor = com.solvavo.api.ui.ThemeReference.resolveColor(this.widget.getBorderColor());
        this.savedCornerRadius = this.widget.getCornerRadius();
        // Raw attribute tables, restored when the fill mode asks for it
        this.widthTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
        this.heightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
        this.topTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
        this.bottomTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
        this.leftTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
        this.rightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
        this.maxHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
        this.minHeightTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
        this.maxHeightEndTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
        this.minHeightEndTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
        this.centerXTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
        this.centerYTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
        this.opacityTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
        this.zIndexTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
        this.transformTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
        this.anchorPointTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
        this.borderWidthTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
        this.gradientBorderTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
        this.borderColorTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
        this.cornerRadiusTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
        this.backgroundColorTable = this.widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);

        // Widget measured size is captured only when a view exists, for use by the base class
        // value conversion.
        if (view != null) {
            widgetWidth = view.getMeasuredWidth();
            widgetHeight = view.getMeasuredHeight();
        }

        // Options are reset on every start so values from a previous run do not leak: no duration,
        // no delay, direction 0, fill mode 3, count -1 and no callbacks.
        animationDuration = 0;
        iterationCount = -1;
        direction = 0;
        startDelay = 0;
        fillMode = 3;
        startCallback = null;
        endCallback = null;
        iterationEndCallback = null;
        // The duration argument is an options table unless it is nil; each option is read only if
        // present and converted with CommonUtil.convertValue to a Double.
        if (duration != LuaNil.nil) {
            Object durationVal = null;
            if ((durationVal = ((LuaTable) duration).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION)) != LuaNil.nil) {
                Object durationObjdValue = CommonUtil.convertValue(durationVal, 1);
                // Seconds become whole milliseconds, truncated: 0.25 gives 250 and 1.5 gives 1500;
                // a negative result is clamped to 0.
                if (durationObjdValue != null) animationDuration = (int) ((((Double) durationObjdValue).floatValue()) * (1000.0F));
                if (animationDuration < 0) animationDuration = 0;
            }
            if ((durationVal = ((LuaTable) duration).getTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY)) != LuaNil.nil) {
                Object delayObjValue = CommonUtil.convertValue(durationVal, 1);
                // The delay option uses the same seconds-to-milliseconds conversion and clamp, so
                // 0.1 becomes 100 and -2 becomes 0.
                if (delayObjValue != null) startDelay = (int) ((((Double) delayObjValue).floatValue()) * (1000.0F));
                if (startDelay < 0) startDelay = 0;
            }
            if ((durationVal = ((LuaTable) duration).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE)) != LuaNil.nil) {
                Object immediateValue = CommonUtil.convertValue(durationVal, 1);
                // Fill mode and direction are truncated to ints, so 1.9 becomes 1.
                if (immediateValue != null) fillMode = (int) ((((Double) immediateValue).floatValue()));
            }
            if ((durationVal = ((LuaTable) duration).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION)) != LuaNil.nil) {
                Object directionValue = CommonUtil.convertValue(durationVal, 1);
                if (directionValue != null) direction = (int) ((((Double) directionValue).floatValue()));
            }
            if ((durationVal = ((LuaTable) duration).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT)) != LuaNil.nil) {
                Object loopsValue = CommonUtil.convertValue(durationVal, 1);
                if (loopsValue != null) iterationCount = (int) ((((Double) loopsValue).floatValue()));
                // A negative count becomes a single run; an absent count stays -1, which leaves
                // the repeat count at the animator default.
                if (iterationCount < 0) iterationCount = 1;
            }
        }
        // This parameter carries the callbacks table: end, start and iteration-end callbacks are
        // read from it when it is neither null nor nil.
        if (delay != null) {
            if (delay != LuaNil.nil) {
                endCallback = ((LuaTable) delay).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
                startCallback = ((LuaTable) delay).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);

                iterationEndCallback = ((LuaTable) delay).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }
        }

        // Holders from keyframe maps with a recognized property go to viewProperties and reach the
        // animator; the rest go to pvhList, which is only cleared at the end.
        ArrayList<PropertyValuesHolder> viewProperties = new ArrayList<PropertyValuesHolder>();
        ArrayList<PropertyValuesHolder> pvhList = new ArrayList<PropertyValuesHolder>();
        // Each entry of keys is one keyframe map whose TreeMap keys are times in percent, visited
        // in ascending order, each time holding the DimensionValues set at that moment.
        for (int j = 0; j < keys.size(); j++) {
            TreeMap<Float, SparseArray<DimensionValue>> propertyRange = keys.get(keys.keyAt(j));
            // Per-map state: once a weight (source 2) is seen, keyframes for that map are built as
            // floats and its holders get no WidgetEvaluator.
            boolean isWeightAnimation = false;
            HashMap<String, ArrayList<Keyframe>> mapKeyFrames = new HashMap<String, ArrayList<Keyframe>>();
            boolean hasAnimatedProperty = false;
            String key = null;
            Object appBeginVal = null;
            for (Float inputKey : propertyRange.keySet()) {
                float inputtime = inputKey;
                SparseArray<DimensionValue> dimension = propertyRange.get(inputtime);
                for (int d_index = 0; d_index < dimension.size(); d_index++) {
                    DimensionValue dimValue = dimension.get(dimension.keyAt(d_index));
                    float value = dimValue.value;
                    Object frameValue = null;
                    int source = dimValue.source;
                    // The first keyframe is not at 0%: start from the current widget value
                    if ((inputtime != 0.0F) && (mapKeyFrames.size() == 0)) {
                        DimensionValue dimensionVal = null;
                        // The synthetic start frame reads the current value in pixels, wraps it in
                        // a DimensionValue of the same source with unit px, and for flex children
                        // replaces an unset value through fillMissingStart.
                        if (source == 0) {
                            key = "flexHeight";
                            Double flexHeight = (Double) this.widget.getFlexHeight(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(0, flexHeight, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 1) {
                            key = "flexWidth";
                            Double flexWidth = (Double) this.widget.getFlexWidth(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(1, flexWidth, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 3) {
                            key = "flexTop";
                            Double flexTop = (Double) this.widget.getFlexTop(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(3, flexTop, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 4) {
                            key = "flexLeft";
                            Double flexLeft = (Double) this.widget.getFlexLeft(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(4, flexLeft, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 2) {
                            // Weight is read as a Float so it can go into a float keyframe; it
                            // marks the whole map as a weight animation.
                            key = "weight";
                            isWeightAnimation = true;
                            frameValue = this.widget.getWeight();
                        } else if (source == 6) {
                            key = "flexRight";
                            Double flexRight = (Double) this.widget.getFlexRight(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(6, flexRight, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 5) {
                            key = "flexBottom";
                            Double flexBottom = (Double) this.widget.getFlexBottom(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(5, flexBottom, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 24) {
                            key = "flexMaxHeight";
                            Double flexMaxHeight = (Double) this.widget.getFlexMaxHeight(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(24, flexMaxHeight, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 23) {
                            key = "flexMinHeight";
                            Double flexMinHeight = (Double) this.widget.getFlexMinHeight(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(23, flexMinHeight, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 22) {
                            key = "flexMaxWidth";
                            Double flexMaxWidth = (Double) this.widget.getFlexMaxWidth(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(22, flexMaxWidth, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 21) {
                            key = "flexMinWidth";
                            Double flexMinWidth = (Double) this.widget.getFlexMinWidth(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(21, flexMinWidth, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 25) {
                            key = "flexCenterX";
                            Double flexCenterX = (Double) this.widget.getFlexCenterX(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(25, flexCenterX, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 26) {
                            key = "flexCenterY";
                            Double flexCenterY = (Double) this.widget.getFlexCenterY(DimensionValue.UNIT_PX);
                            dimensionVal = new DimensionValue(26, flexCenterY, Integer.valueOf(0));
                            dimensionVal.unit = DimensionValue.UNIT_PX;
                            fillMissingStart(dimensionVal);
                        } else if (source == 27) {
                            key = "opacity";
                            dimensionVal = new DimensionValue(27, Float.valueOf(this.widget.getOpacity()), Integer.valueOf(0));
                        } else if (source == 28) {
                            key = "zIndex";
                            dimensionVal = new DimensionValue(28, Float.valueOf(this.widget.getZIndex()), Integer.valueOf(0));
                        } else if (source == 7) {
                            // Transform starts from a fresh TransformState(true) rather than the
                            // widget's current transform.
                            key = "transform";
                            dimensionVal = new DimensionValue(7, new TransformState(true), Integer.valueOf(0));
                        } else if (source == 29) {
                            key = "backgroundColor";
                            dimensionVal = new DimensionValue(29, this.widget.getDefaultBackgroundColor(), Integer.valueOf(0), false);
                        } else if (source == 30) {
                            key = "anchorPoint";
                            dimensionVal = new DimensionValue(30, this.widget.getAnchorPointValues(), Integer.valueOf(0), false);
                        } else if (source == 31) {
                            key = "borderColorGradient";
                            dimensionVal = new DimensionValue(31, this.widget.getDefaultGradientBorderColor(), Integer.valueOf(0), false);
                        } else if (source == 32) {
                            key = "borderWidth";
                            // Border width, border color and corner radius start from the current
                            // widget skin values.
                            dimensionVal = new DimensionValue(32, Integer.valueOf(this.widget.widgetSkin.getBorderWidth()), Integer.valueOf(0));
                        } else if (source == 33) {
                            key = "borderColor";
                            dimensionVal = new DimensionValue(33, Integer.valueOf(this.widget.widgetSkin.getBorderColor()), Integer.valueOf(0), false);
                        } else if (source == 34) {
                            key = "cornerRadius";
                            dimensionVal = new DimensionValue(34, Integer.valueOf(this.widget.widgetSkin.getCornerRadius()), Integer.valueOf(0));
                        }
                        ArrayList<Keyframe> keyframesList = null;
                        Keyframe keyframe = null;
                        // Weight frames are float keyframes; everything else stores the whole
                        // DimensionValue so WidgetEvaluator can read its source, raw value and
                        // factor.
                        if (isWeightAnimation != true)
                            keyframe = Keyframe.ofObject(0.0F, dimensionVal);
                        else
                            keyframe = Keyframe.ofFloat(0.0F, (Float) frameValue);
                        // getInterpolator receives appBeginVal, the extra of the previously
                        // processed entry, which is null for the very first entry.
                        keyframe.setInterpolator(getInterpolator(appBeginVal));
                        if ((keyframesList = mapKeyFrames.get(key)) == null) {
                            keyframesList = new ArrayList<Keyframe>();
                        }
                        keyframesList.add(keyframe);
                        mapKeyFrames.put(key, keyframesList);
                    }
                    // The extra of this entry is remembered for the next synthetic start frame's
                    // interpolator.
                    appBeginVal = dimValue.extra;
                    // Source codes map to the property keys that group keyframes into holders;
                    // frameValue only matters for weight, where it is cast to Float, and
                    // hasAnimatedProperty records that this map holds a recognized property.
                    if (source == 0) {
                        key = "flexHeight";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 1) {
                        key = "flexWidth";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 3) {
                        key = "flexTop";
                        frameValue = value + 0.0F;
                        hasAnimatedProperty = true;
                    } else if (source == 4) {
                        key = "flexLeft";
                        frameValue = value + 0.0F;
                        hasAnimatedProperty = true;
                    } else if (source == 5) {
                        key = "flexBottom";
                        frameValue = value + 0.0F;
                        hasAnimatedProperty = true;
                    } else if (source == 6) {
                        key = "flexRight";
                        frameValue = value + 0.0F;
                        hasAnimatedProperty = true;
                    } else if (source == 2) {
                        key = "weight";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    }
                    if (source == 24) {
                        key = "flexMaxHeight";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 23) {
                        key = "flexMinHeight";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 22) {
                        key = "flexMaxWidth";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 21) {
                        key = "flexMinWidth";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 25) {
                        key = "flexCenterX";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 26) {
                        key = "flexCenterY";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 27) {
                        key = "opacity";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 28) {
                        key = "zIndex";
                        frameValue = value;
                        hasAnimatedProperty = true;
                    } else if (source == 7) {
                        key = "transform";
                        frameValue = value;
                        hasAnimatedProperty = true;
                        // Transform keyframes have their matrix computed against the widget up
                        // front via getMatrix.
                        if (TransformUtil.isTransform(dimValue.rawValue))
                            ((TransformState) dimValue.rawValue).getMatrix(this.widget);
                    } else if (source == 29) {
                        key = "backgroundColor";
                        frameValue = dimValue.rawValue;
                        hasAnimatedProperty = true;
                    } else if (source == 30) {
                        key = "anchorPoint";
                        frameValue = dimValue.rawValue;
                        hasAnimatedProperty = true;
                    } else if (source == 31) {
                        key = "borderColorGradient";
                        frameValue = dimValue.rawValue;
                        hasAnimatedProperty = true;
                    } else if (source == 32) {
                        key = "borderWidth";
                        frameValue = dimValue.value;
                        hasAnimatedProperty = true;
                    } else if (source == 33) {
                        key = "borderColor";
                        frameValue = dimValue.rawValue;
                        hasAnimatedProperty = true;
                    } else if (source == 34) {
                        key = "cornerRadius";
                        frameValue = dimValue.value;
                        hasAnimatedProperty = true;
                    }
                    Keyframe keyframe = null;
                    // Percent time becomes an animator fraction: a keyframe at 50 sits at 0.5 and
                    // one at 100 at 1.0.
                    if (isWeightAnimation != true)
                        keyframe = Keyframe.ofObject(inputtime / 100.0F, dimValue);
                    else
                        keyframe = Keyframe.ofFloat(inputtime / 100.0F, (Float) frameValue);
                    ArrayList<Keyframe> keyframesList = null;
                    if ((keyframesList = mapKeyFrames.get(key)) == null) {
                        keyframesList = new ArrayList<Keyframe>();
                    }
                    keyframesList.add(keyframe);
                    mapKeyFrames.put(key, keyframesList);
                }
            }
            // Each property key becomes one holder whose keyframes were gathered in time order
            // from this map.
            if (mapKeyFrames.size() > 0) {
                Object[] keysArray = mapKeyFrames.keySet().toArray();
                for (int i = 0; i < keysArray.length; i++) {
                    String keyFromArray = ((String) keysArray[i]);
                    ArrayList<Keyframe> keyFrameTemp = mapKeyFrames.get(keyFromArray);
                    // If the last keyframe is not at 100%, repeat its value there
                    if (keyFrameTemp.size() > 0 && (keyFrameTemp.get(keyFrameTemp.size() - 1).getFraction() != 1.0F)) {
                        // The padding frame reuses the last keyframe's value, so a property whose
                        // last frame is at 75% holds that value from 0.75 to 1.0.
                        keyFrameTemp.add(Keyframe.ofObject(1.0F, keyFrameTemp.get(keyFrameTemp.size() - 1).getValue()));
                    }
                    Keyframe[] keyFrameTempAsArray = new Keyframe[keyFrameTemp.size()];
                    keyFrameTemp.toArray(keyFrameTempAsArray);
                    // The holder is named after the property key; non-weight holders get a
                    // WidgetEvaluator, which applies each interpolated value to the widget itself.
                    PropertyValuesHolder pvhTemp = PropertyValuesHolder.ofKeyframe(keyFromArray, keyFrameTempAsArray);
                    if (isWeightAnimation != true)
                        pvhTemp.setEvaluator(new WidgetEvaluator(this.widget));
                    // hasAnimatedProperty is set for the whole map, so all of its holders share
                    // the same destination list.
                    if (hasAnimatedProperty) {
                        viewProperties.add(pvhTemp);
                    } else {
                        pvhList.add(pvhTemp);
                    }
                }
            }
        }

        PropertyValuesHolder[] viewTempArray = new PropertyValuesHolder[viewProperties.size()];
        viewProperties.toArray(viewTempArray);
        // The animator stays null when no holder was built, and start then returns without
        // attaching listeners or starting anything.
        animator = null;
        if (viewTempArray.length > 0) {
            animator = ObjectAnimator.ofPropertyValuesHolder(this.widget, viewTempArray);

            // A count of 0 repeats forever; a positive count n repeats n-1 times, so 3 gives 3
            // runs; -1 leaves the default.
            if (iterationCount == 0) {
                animator.setRepeatCount(ValueAnimator.INFINITE);
            } else if (iterationCount > 0) {
                animator.setRepeatCount(iterationCount - 1);
            }
            // Direction 1 is played backwards through reverse().
            if (direction == 1) {
                animator.reverse();
            }
            // Directions 2 and 3 alternate the playback direction on every repeat.
            if ((direction == 2) || (direction == 3)) {
                animator.setRepeatMode(ValueAnimator.REVERSE);
            }
            animator.setStartDelay(startDelay);
        }
        if (animator == null) {
            return;
        }
        // Duration is in the milliseconds computed above; 0 when no duration option was given.
        animator.setDuration(animationDuration);

        // Directions 1 and 3 use LinearInterpolatorCompat and all others LinearInterpolator;
        // per-keyframe easing is applied afterwards inside WidgetEvaluator.
        if ((direction != 1) && (direction != 3)) {
            animator.setInterpolator(new LinearInterpolator());
        } else {
            animator.setInterpolator(new LinearInterpolatorCompat());
        }

        // The evaluator only sets the widget's values, so each frame setWidgetParams is called to
        // push them into the widget.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WidgetAnimator.this.widget.setWidgetParams();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Start values are applied again once the animator really starts, after any delay.
                applyStartValues(keys, delayValueMode);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // During cleanAnimations(true) the fill values were already applied before cancel,
                // and cancel still raises onAnimationEnd; the flag skips the second buildAnimators
                // call.
                if (cancelled) {
                    return;
                }
                buildAnimators(keys);
            }
        });
        // With a delay, start values are applied at once so the widget shows its first state while
        // waiting.
        if (startDelay > 0) {
            applyStartValues(keys, delayValueMode);
            if (view != null) {
                // After the delay, the runnable fires the start event unless cleanAnimations has
                // cleared the animator meanwhile; without a view nothing is posted.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (animator == null) {
                            return;
                        }
                        finishAnimation();
                    }
                }, startDelay);
            }
        }
        // When fromInit is false the animator is built but left for the caller, which can reach it
        // through getAnimator().
        if (fromInit)
            animator.start();
        viewProperties.clear();
        pvhList.clear();
    }

    @Override
    public final void cleanAnimations(boolean reRun) {
        // isStarted without isRunning means the animator is still inside its start delay, so the
        // start values and start callback are delivered before it is cancelled.
        if (startDelay > 0 && animator != null && animator.isStarted() && !animator.isRunning())
            finishAnimation();
        // reRun applies the fill-mode values right now, with cancelled set so the end listener
        // skips its own buildAnimators call.
        if (reRun) {
            cancelled = reRun;
            if (keyframes != null && keyframes.size() > 0)
                buildAnimators(keyframes);
        }
        // Cancel raises the end listener; without reRun that listener runs buildAnimators, so fill
        // values are applied either way.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The flag is reset so a later run's end listener behaves normally.
        cancelled = false;
    }

    private static int blendColor(int startColor, int endColor, float fraction) {
        // Each 8-bit channel is blended linearly and truncated toward zero. Example: 0xFF000000 to
        // 0xFFFFFFFF at 0.5 keeps alpha 255 and gives 0 + (int) 127.5 = 127 per color channel, so
        // 0xFF7F7F7F.
        int a = (startColor >> 24 & 0xff);
        int r = (startColor >> 16 & 0xff);
        int g = (startColor >> 8 & 0xff);
        int b = (startColor & 0xff);
        return ((a + (int) (fraction * (((endColor >> 24 & 0xff) - a)))) << 24)
                | ((r + (int) (fraction * (((endColor >> 16 & 0xff) - r)))) << 16)
                | ((g + (int) (fraction * (((endColor >> 8 & 0xff) - g)))) << 8)
                | (b + (int) (fraction * (((endColor & 0xff) - b))));
    }

    private void animateColor(DimensionValue oStart, DimensionValue oEnd,
            float fraction, int type) {
        try {
            // Both colors unset means this frame changes nothing.
            if (oStart.rawValue == null && oEnd.rawValue == null) {
                return;
            }
            // When only one side has a color the widget snaps to that color instead of blending;
            // type 29 targets the background, any other type the border.
            if (oStart.rawValue == null && oEnd.rawValue != null) {
                int endCol = com.solvavo.api.ui.ThemeReference.resolveColor(oEnd.rawValue);
                if (type == 29) {
                    this.widget.setBackgroundColor(endCol);
                    return;
                }
                this.widget.setBorderColor(endCol);
            } else if (oStart.rawValue != null && oEnd.rawValue == null) {
                int startCol = com.solvavo.api.ui.ThemeReference.resolveColor(oStart.rawValue);
                if (type == 29) {
                    this.widget.setBackgroundColor(startCol);
                    return;
                }
                this.widget.setBorderColor(startCol);
            } else {
                // Both sides are resolved through ThemeReference and blended with the eased
                // fraction; an exception in resolving or setting abandons the frame.
                int resultColor = blendColor(com.solvavo.api.ui.ThemeReference.resolveColor(oStart.rawValue), com.solvavo.api.ui.ThemeReference.resolveColor(oEnd.rawValue), fraction);
                if (type != 29) {
                    this.widget.setBorderColor(resultColor);
                    return;
                }
                this.widget.setBackgroundColor(resultColor);
            }
        } catch (Exception e) {
        }
    }

    private void animateGradient(DimensionValue oStart, DimensionValue oEnd,
            float fraction, int type) {
        // Keyframe raw values are cast to LuaTable, so gradient keyframes must hold tables or
        // null.
        LuaTable gradientStartTable = (LuaTable) oStart.rawValue;
        LuaTable gradientEndTable = (LuaTable) oEnd.rawValue;
        if (gradientStartTable == null && gradientEndTable == null) {
            return;
        }

        try {
            // A missing end or start table snaps the widget to the other gradient without
            // blending; types other than 29 and 31 change nothing.
            if (gradientEndTable == null) {
                if (type == 29) {
                    this.widget.setGradientBackground(
                            this.widget.getGradientBackgroundColors(gradientStartTable),
                            this.widget.getGradientBackgroundAngle(gradientStartTable),
                            this.widget.getGradientBackgroundColorStops(gradientStartTable));
                    return;
                }
                if (type == 31) {
                    this.widget.setGradientBorder(
                            this.widget.getGradientBackgroundColors(gradientStartTable),
                            this.widget.getGradientBackgroundAngle(gradientStartTable),
                            this.widget.getGradientBackgroundColorStops(gradientStartTable));
                    return;
                }
            } else if (gradientStartTable == null) {
                if (type == 29) {
                    this.widget.setGradientBackground(
                            this.widget.getGradientBackgroundColors(gradientEndTable),
                            this.widget.getGradientBackgroundAngle(gradientEndTable),
                            this.widget.getGradientBackgroundColorStops(gradientEndTable));
                    return;
                }
                if (type == 31) {
                    this.widget.setGradientBorder(
                            this.widget.getGradientBackgroundColors(gradientEndTable),
                            this.widget.getGradientBackgroundAngle(gradientEndTable),
                            this.widget.getGradientBackgroundColorStops(gradientEndTable));
                    return;
                }
            } else {
                int[] startCol = this.widget.getGradientBackgroundColors(gradientStartTable);
                int startAngle = this.widget
                        .getGradientBackgroundAngle(gradientStartTable);
                float[] gradientStartColorStops = this.widget
                        .getGradientBackgroundColorStops(gradientStartTable);

                int[] endCol = this.widget.getGradientBackgroundColors(gradientEndTable);
                int endAngle = this.widget.getGradientBackgroundAngle(gradientEndTable);
                float[] gradientEndColorStops = this.widget
                        .getGradientBackgroundColorStops(gradientEndTable);

                // Checked before any defaults are filled: a side with colors but no stops, or
                // stops but no colors, raises LuaError 605.
                if ((startCol != null && gradientStartColorStops == null)
                        || (endCol != null && gradientEndColorStops == null)
                        || (startCol == null && gradientStartColorStops != null)
                        || (endCol == null && gradientEndColorStops != null)) {
                    // Colors and stops must be given together on both ends
                    throw new LuaError(605, "Invalid Arguments", "Number of colors must be same as part of animation");
                }
                // A missing start falls back to the skin gradient, and a missing end copies the
                // start, so only the side that was given changes.
                if (startCol == null) {
                    startCol = this.widget.widgetSkin.getGradientColors();
                }
                if (endCol == null) {
                    endCol = startCol;
                }
                if (gradientStartColorStops == null) {
                    gradientStartColorStops = this.widget.widgetSkin.getGradientColorStops();
                }
                if (gradientEndColorStops == null) {
                    gradientEndColorStops = gradientStartColorStops;
                }
                // An angle of -1 means no angle was given: the start falls back to the skin angle
                // and the end copies the start.
                if (startAngle == -1) {
                    startAngle = this.widget.widgetSkin.getGradientAngle();
                }
                if (endAngle == -1) {
                    endAngle = startAngle;
                }

                // Blended arrays take the start color count; each color and stop is blended
                // pairwise at the same index.
                int gradientSize = startCol.length;

                int[] resultGradientCol = new int[gradientSize];
                float[] resultGradientColorStops = new float[gradientSize];
                // Stops are blended linearly, e.g. 0.2 to 0.6 at 0.5 gives 0.4.
                for (int i = 0; i < gradientSize; i++) {
                    resultGradientCol[i] = blendColor(startCol[i], endCol[i],
                            fraction);
                    resultGradientColorStops[i] = gradientStartColorStops[i]
                            + ((gradientEndColorStops[i] - gradientStartColorStops[i]) * fraction);
                }
                // The angle is blended and truncated: 0 to 90 at 0.5 gives 45, and 0 to 45 at 0.5
                // gives 22.
                int resultAngle = (int) (startAngle + ((endAngle - startAngle) * fraction));
                if (type == 29) {
                    this.widget.setGradientBackground(resultGradientCol, resultAngle,
                            resultGradientColorStops);
                    return;
                }
                if (type == 31) {
                    this.widget.setGradientBorder(resultGradientCol, resultAngle,
                            resultGradientColorStops);
                }
            }
            return;
        } catch (LuaError luaError) {
            // LuaErrors such as the 605 above are rethrown with the same code and messages; any
            // other exception ends the frame without changing more.
            throw new LuaError(luaError.getErrorCode(), luaError.getMessage(), luaError.getErrorMessage());
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final Object getAnimator() {
        return animator;
    }

    /**
     * Evaluator applying the interpolated keyframe values to the widget.
     */
    final class WidgetEvaluator implements TypeEvaluator<DimensionValue> {
        /**
         * The widget passed in from start(); evaluate writes dimensions through it and reads
         * options such as direction and saved values through owner.
         */
        private LuaWidget widget;
        private int index;
        /**
         * Outer animator, read for direction, the saved values, the view and the shared transform
         * working fields.
         */
        private WidgetAnimator owner;

        public WidgetEvaluator(LuaWidget widget) {
            super();
            this.owner = WidgetAnimator.this;
            this.index = index;
            this.widget = widget;
        }

        /**
         * Called by the animator for each holder and frame with the raw fraction and the two
         * surrounding keyframes; it eases the fraction, blends the values by the start keyframe's
         * source, writes the result onto the widget, and returns oEnd.
         */
        @Override
        public final DimensionValue evaluate(float fraction, DimensionValue oStart, DimensionValue oEnd) {
            boolean isNaNStart = false;
            boolean isNaNEnd = false;
            float fromValue = 0.0f;
            float toValue = 0.0f;
            Interpolator interpolator;
            // Directions other than 0 and 2 take easing from the end keyframe's extra, 0 and 2
            // from the start keyframe's extra.
            if (owner.direction != 0 && owner.direction != 2) {
                interpolator = owner.getInterpolator(oEnd.extra);
            } else {
                interpolator = owner.getInterpolator(oStart.extra);
            }
            // t is the eased fraction used for every blend below.
            float t = interpolator.getInterpolation(fraction);
            // NaN marks an unset dimension; set values are converted by the owner's convertValue,
            // while an unset one stays 0 until resolved below.
            if (Float.isNaN(oStart.value)) {
                isNaNStart = true;
            } else {
                fromValue = owner.convertValue(oStart.value, oStart);
            }
            if (Float.isNaN(oEnd.value)) {
                isNaNEnd = true;
            } else {
                toValue = owner.convertValue(oEnd.value, oEnd);
            }
            // Results default to the pixel unit; an unset result is sent as NOT_SET with factor
            // -1.
            long factor = FlexNativeView.FlexUnits.UNIT_PX;
            Number result;
            // Under a flex parent a single unset side is resolved through resolveFactor with that
            // keyframe's factor and source, then both are blended: 100 to 300 at t 0.25 gives 150.
            if (owner.widget.isParentTypeFlex()) {
                if (isNaNEnd == true && isNaNStart == true) {
                    result = FlexNativeView.FlexUnits.NOT_SET;
                    factor = -1L;
                } else {
                    if (isNaNStart == true) {
                        fromValue = owner.resolveFactor(oStart.factor, oStart.source);
                    } else if (isNaNEnd == true) {
                        toValue = owner.resolveFactor(oEnd.factor, oEnd.source);
                    }
                    result = fromValue + t * (toValue - fromValue);
                }
            } else {
                if (isNaNEnd == true && isNaNStart == true) {
                    result = FlexNativeView.FlexUnits.NOT_SET;
                    factor = -1L;
                } else if (isNaNStart == true) {
                    // Outside a flex parent an unset start blends up from 0, so an end of 200 at t
                    // 0.5 gives 100; an unset end gives NOT_SET for the whole segment.
                    result = t * toValue;
                } else if (isNaNEnd == true) {
                    result = FlexNativeView.FlexUnits.NOT_SET;
                    factor = -1L;
                } else {
                    result = fromValue + t * (toValue - fromValue);
                }
            }
            // Dimension sources pick the matching flex setter and receive the blended result with
            // its factor.
            if (oStart.source == 0) {
                this.widget.setFlexHeight(result, factor);
            } else if (oStart.source == 1) {
                this.widget.setFlexWidth(result, factor);
            } else if (oStart.source == 3) {
                this.widget.setFlexTop(result, factor);
            } else if (oStart.source == 4) {
                this.widget.setFlexLeft(result, factor);
            } else if (oStart.source == 5) {
                this.widget.setFlexBottom(result, factor);
            } else if (oStart.source == 6) {
                this.widget.setFlexRight(result, factor);
            } else if (oStart.source == 24) {
                this.widget.setFlexMaxHeight(result, factor);
            } else if (oStart.source == 23) {
                this.widget.setFlexMinHeight(result, factor);
            } else if (oStart.source == 22) {
                this.widget.setFlexMaxWidth(result, factor);
            } else if (oStart.source == 21) {
                this.widget.setFlexMinWidth(result, factor);
            } else if (oStart.source == 25) {
                this.widget.setFlexCenterX(result, factor);
            } else if (oStart.source == 26) {
                this.widget.setFlexCenterY(result, factor);
            } else if (oStart.source == 27) {
                // Opacity uses the raw keyframe values without conversion; a NaN side takes
                // savedOpacity, e.g. 0.2 to 1.0 at t 0.5 gives 0.6.
                float fromOpacity, toOpacity;
                fromOpacity = oStart.value;
                toOpacity = oEnd.value;
                if (Float.isNaN(fromOpacity)) {
                    fromOpacity = owner.savedOpacity;
                } else if (Float.isNaN(toOpacity)) {
                    toOpacity = owner.savedOpacity;
                }
                owner.widget.setOpacity(fromOpacity + t * (toOpacity - fromOpacity));
            } else if (oStart.source == 28) {
                // -1 stands for the default zIndex
                float fromZIndex, toZIndex;
                fromZIndex = oStart.value;
                toZIndex = oEnd.value;
                // Only one side is substituted: a NaN or -1 start takes savedZIndex, otherwise a
                // NaN or -1 end does.
                if (Float.isNaN(fromZIndex) || fromZIndex == -1.0F) {
                    fromZIndex = owner.savedZIndex;
                } else if (Float.isNaN(toZIndex) || toZIndex == -1.0F) {
                    toZIndex = owner.savedZIndex;
                }

                float zIndex;
                // Equal ends skip blending; a -1 side left after substitution yields the other
                // side without blending; otherwise the value is blended, e.g. 2 to 10 at t 0.5
                // gives 6.0.
                if (fromZIndex == toZIndex) {
                    zIndex = fromZIndex;
                } else if (fromZIndex == -1.0F && toZIndex == -1.0F) {
                    zIndex = -1.0F;
                } else if (fromZIndex == -1.0F && toZIndex != -1.0F) {
                    zIndex = toZIndex;
                } else if (toZIndex == -1.0F && fromZIndex != -1.0F) {
                    zIndex = fromZIndex;
                } else {
                    zIndex = fromZIndex + t * (toZIndex - fromZIndex);
                }
                owner.widget.setZIndex(zIndex);
            } else if (oStart.source == 7 && owner.view != null) {
                if (owner.direction != 1) {
                    int currentDirection = owner.direction;
                }
                // A TransformState keyframe has its matrix computed first, so its result fields
                // are filled before they are copied into the start endpoint.
                if (TransformUtil.isTransform(oStart.rawValue)) {
                    ((TransformState) oStart.rawValue).getMatrix(owner.widget);
                    owner.startScaleX = ((TransformState) oStart.rawValue).resultScaleX;
                    owner.startScaleY = ((TransformState) oStart.rawValue).resultScaleY;
                    owner.startTranslateX = ((TransformState) oStart.rawValue).resultTranslateX;
                    owner.startTranslateY = ((TransformState) oStart.rawValue).resultTranslateY;
                    owner.startRotation = ((TransformState) oStart.rawValue).resultRotation;
                    owner.startShearX = ((TransformState) oStart.rawValue).rotationX;
                    owner.startShearY = ((TransformState) oStart.rawValue).rotationY;
                    owner.startPerspective = ((TransformState) oStart.rawValue).rotationZ;
                    owner.startDepth = ((TransformState) oStart.rawValue).cameraDistance;
                } else {
                    // A start keyframe without a TransformState blends from scale 1, no
                    // translation and no rotation.
                    owner.startScaleX = 1.0f;
                    owner.startScaleY = 1.0f;
                    owner.startTranslateX = 0.0f;
                    owner.startTranslateY = 0.0f;
                    owner.startRotation = 0.0f;
                }

                if (TransformUtil.isTransform(oEnd.rawValue)) {
                    ((TransformState) oEnd.rawValue).getMatrix(owner.widget);
                    owner.endScaleX = ((TransformState) oEnd.rawValue).resultScaleX;
                    owner.endScaleY = ((TransformState) oEnd.rawValue).resultScaleY;
                    owner.endTranslateX = ((TransformState) oEnd.rawValue).resultTranslateX;
                    owner.endTranslateY = ((TransformState) oEnd.rawValue).resultTranslateY;
                    owner.endRotation = ((TransformState) oEnd.rawValue).resultRotation;
                    owner.endShearX = ((TransformState) oEnd.rawValue).rotationX;
                    owner.endShearY = ((TransformState) oEnd.rawValue).rotationY;
                    owner.endPerspective = ((TransformState) oEnd.rawValue).rotationZ;
                    owner.endDepth = ((TransformState) oEnd.rawValue).cameraDistance;
                } else {
                    owner.endScaleX = 1.0f;
                    owner.endScaleY = 1.0f;
                    owner.endTranslateX = 0.0f;
                    owner.endTranslateY = 0.0f;
                    owner.endRotation = 0.0f;
                }

                // The shared transform is created on the first transform frame; the dirty check
                // runs only then, marking both the new state and the saved transform when either
                // keyframe is dirty.
                if (owner.interpolatedTransform == null) {
                    owner.interpolatedTransform = new TransformState();
                    if ((TransformUtil.isTransform(oStart.rawValue) && ((TransformState) oStart.rawValue).dirty) || (TransformUtil.isTransform(oEnd.rawValue) && ((TransformState) oEnd.rawValue).dirty)) {
                        owner.interpolatedTransform.dirty = true;
                        ((TransformState) owner.savedTransform).dirty = true;
                    }
                }

                if (owner.interpolatedTransform != null) {
                    // Scale, translation, shear, perspective and depth are blended linearly with t
                    // into the shared state.
                    owner.interpolatedTransform.resultScaleX = owner.startScaleX + t * (owner.endScaleX - owner.startScaleX);
                    owner.interpolatedTransform.resultScaleY = owner.startScaleY + t * (owner.endScaleY - owner.startScaleY);
                    owner.interpolatedTransform.resultTranslateX = owner.startTranslateX + t * (owner.endTranslateX - owner.startTranslateX);
                    owner.interpolatedTransform.resultTranslateY = owner.startTranslateY + t * (owner.endTranslateY - owner.startTranslateY);
                    // Rotate along the shorter way
                    float diff = owner.endRotation - owner.startRotation;
                    // The difference is folded into -180..180. Example: 350 to 10 gives -340, plus
                    // 360 is 20, so it turns forward 20 degrees; 10 to 350 gives 340, folded to
                    // -20.
                    if (diff > 180.0F) {
                        diff = -(360.0F - diff);
                    }
                    if (diff < -180.0F) {
                        diff = diff + 360.0F;
                    }
                    // The result is not wrapped, so 350 plus 20 at t 1 gives 370.
                    owner.interpolatedTransform.resultRotation = owner.startRotation + t * diff;
                    owner.interpolatedTransform.rotationX = owner.startShearX + t * (owner.endShearX - owner.startShearX);
                    owner.interpolatedTransform.rotationY = owner.startShearY + t * (owner.endShearY - owner.startShearY);
                    owner.interpolatedTransform.rotationZ = owner.startPerspective + t * (owner.endPerspective - owner.startPerspective);
                    owner.interpolatedTransform.cameraDistance = owner.startDepth + t * (owner.endDepth - owner.startDepth);

                    // The same TransformState object is passed on every frame with updated fields.
                    owner.widget.setTransform(owner.interpolatedTransform);
                }
            } else if (oStart.source == 29) {
                // Both background keyframes must be tables (gradient) or both strings (color); a
                // mix raises LuaError 605.
                if (oStart.rawValue instanceof LuaTable && oEnd.rawValue instanceof LuaTable)
                    owner.animateGradient(oStart, oEnd, t, 29);
                else if (oStart.rawValue instanceof String && oEnd.rawValue instanceof String)
                    owner.animateColor(oStart, oEnd, t, 29);
                else throw new LuaError(605, "Invalid Arguments", "Animations must be either on background color or on gradient throughout");
            } else if (oStart.source == 30) {
                // Anchor keyframes are tables with x and y; a missing side snaps the widget to the
                // other one.
                LuaTable oAnchorStart = (LuaTable) oStart.rawValue;
                LuaTable oAnchorEnd = (LuaTable) oEnd.rawValue;
                if (oAnchorStart != null || oAnchorEnd != null) {
                    if (oAnchorEnd == null) {
                        owner.widget.setAnchorPointValues(oAnchorStart);
                    } else if (oAnchorStart == null) {
                        owner.widget.setAnchorPointValues(oAnchorEnd);
                    } else {
                        // x and y are converted to Doubles, blended with t and written back as
                        // strings, so 0.0 to 1.0 at t 0.5 becomes "0.5".
                        Object startX = CommonUtil.convertValue(oAnchorStart.getTable("x"), 1);
                        Object startY = CommonUtil.convertValue(oAnchorStart.getTable("y"), 1);
                        Object endX = CommonUtil.convertValue(oAnchorEnd.getTable("x"), 1);
                        Object endY = CommonUtil.convertValue(oAnchorEnd.getTable("y"), 1);
                        Double anchorX = (Double) startX + ((Double) endX - (Double) startX) * t;
                        Double anchorY = (Double) startY + ((Double) endY - (Double) startY) * t;

                        LuaTable anchorPointTable = new LuaTable();
                        anchorPointTable.setTable("x", String.valueOf(anchorX));
                        anchorPointTable.setTable("y", String.valueOf(anchorY));
                        owner.widget.setAnchorPointValues(anchorPointTable);
                    }
                }
            } else if (oStart.source == 31) {
                // Border gradients go through the gradient blend with type 31, so they target the
                // gradient border setter.
                owner.animateGradient(oStart, oEnd, t, 31);
            } else if (oStart.source == 32) {
                // Border widths are truncated to ints before blending and the result is truncated
                // again: 2 to 7 at t 0.5 gives 4.5, set as 4.
                int fromBorderWidth = (int) oStart.value;
                int toBorderWidth = (int) oEnd.value;
                if (!Float.isNaN(fromBorderWidth) || !Float.isNaN(toBorderWidth)) {
                    if (Float.isNaN(fromBorderWidth)) {
                        owner.widget.setBorderWidth((double) toBorderWidth);
                    } else if (Float.isNaN(toBorderWidth)) {
                        owner.widget.setBorderWidth((double) fromBorderWidth);
                    } else {
                        owner.widget.setBorderWidth((double) (int) (fromBorderWidth + (toBorderWidth - fromBorderWidth) * t));
                    }
                }
            } else if (oStart.source == 33) {
                // Border color uses the color blend with type 33, which routes to the border
                // setter.
                owner.animateColor(oStart, oEnd, t, 33);
            } else if (oStart.source == 34) {
                // Corner radius follows the same truncation as border width: 0 to 9 at t 0.5 gives
                // 4.5, set as 4.
                int fromCornerRadius = (int) oStart.value;
                int toCornerRadius = (int) oEnd.value;
                if (!Float.isNaN(fromCornerRadius) || !Float.isNaN(toCornerRadius)) {
                    if (Float.isNaN(fromCornerRadius)) {
                        owner.widget.setCornerRadius((double) toCornerRadius);
                    } else if (Float.isNaN(toCornerRadius)) {
                        owner.widget.setCornerRadius((double) fromCornerRadius);
                    } else {
                        owner.widget.setCornerRadius((double) (int) (fromCornerRadius + (toCornerRadius - fromCornerRadius) * t));
                    }
                }
            }
            // When the parent is a CollectionView its item is refreshed so the row shows the new
            // values.
            if (owner.widget.getParent() != null && owner.widget.getParent().getType().intern() == "CollectionView") {
                ((CollectionItemHost) owner.widget.getParent()).refreshItem(owner.widget);
            }
            // The widget already has its new values; oEnd is returned only as the value the
            // animator receives.
            return oEnd;
        }
    }
}
