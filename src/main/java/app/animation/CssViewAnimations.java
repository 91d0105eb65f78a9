/*
 * Turns a keyframe map, with keyframes grouped per property, into Android view animations for one
 * widget and plays them in order. start reads the widget's measured size and its parent's measured
 * size, and lays option and event tables over defaults. It then builds one animation per dimension
 * for each pair of neighbouring keyframes, plus boundary animations that run from the view's
 * current state, and groups the results into AnimationSet objects keyed by start offset. After the
 * delay, playAnimationSet runs those sets one after another, forward or reversed, chaining through
 * each set's end listener; at the end of a pass it fires the iteration-end callback and replays
 * while passes remain. After the last pass it either restores the layout or applies a final
 * keyframe, then fires the end callback. All fields are filled in start, so start must run before
 * any other method.
 */
package app.animation;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import automation.WeightAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Keyframe animator for a single widget; the fields below are written in start and then read by
 * the listener chain and the fire methods that run after it.
 */
public final class CssViewAnimations extends AnimatorBase {
    /**
     * Length in milliseconds of one pass over keyframe times 0 to 100; keyframe times scale it, so
     * time 25 with the default 2000 means 500 ms.
     */
    private int duration;
    /**
     * Milliseconds that start waits through postDelayed before the first set plays; defaults to 0.
     */
    private int delay;
    /**
     * Callbacks taken from the events table; each holds a Lua Function, LuaNil.nil or null, and
     * the fire methods check for both of the last two before casting.
     */
    Object startEvent;
    Object endEvent;
    Object iterationEndEvent;
    /**
     * 0 restores the captured layout after the final pass; any other value leaves the view at the
     * keyframe where that pass ended: the last keyframe after a forward pass, the first after a
     * reversed one.
     */
    int fillMode;
    /**
     * Values 1 and 3 begin with a reversed pass; 2 and 3 switch direction between passes; any
     * other value plays every pass forward.
     */
    int direction;
    /**
     * Passes still to play, counting the current one; the code decrements it after each pass until
     * it reaches 1, and Integer.MAX_VALUE stands for an endless run.
     */
    int iterationCount;
    /**
     * The parent's measured size, read in start; keyframe percentages are taken of these, so 50
     * with a parent height of 800 means 400 px.
     */
    int parentWidth = 0;
    int parentHeight = 0;
    /**
     * The view's measured size and the widget's weight at start; restoreLayout uses them to undo
     * the animation, the scales use them for their pivots, and sources 5 and 6 subtract them.
     */
    int originalWidth;
    int originalHeight;
    private float originalWeight;
    /**
     * Keyframes kept from start for applyKeyframe: property key to a map sorted by time
     * percentage, and each time holds values keyed by source.
     */
    SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> animationMap;
    /**
     * The widget's view, captured in start; playback fetches it again through widget.getWidget().
     */
    View view;
    /**
     * Scratch value that each animation build resets; in the boundary animations it holds the
     * negated current scroll, so the translation starts where the view is now.
     */
    private int scrollOffset = 0;

    /**
     * Only stores the widget; sizes, options and events are read later, in start.
     */
    public CssViewAnimations(LuaWidget widget) {
        this.widget = widget;
    }

    /**
     * Builds one animation per dimension of every keyframe except the last (of a single keyframe,
     * that one), each running from the view's current state to that keyframe's value. It starts at
     * offset 0 and lasts time percent of the duration: at 50 with duration 2000 it lasts 1000 ms.
     */
    private void addBoundaryAnimations(TreeMap<Float, SparseArray<DimensionValue>> singlePropertyAnimationMap, int source, ArrayList<AnimationHolder> animations) {
        int i;
        float time;
        Object[] timestamps = singlePropertyAnimationMap.keySet().toArray();
        // Loops over every keyframe but the last, and Math.max keeps one pass when only one
        // keyframe exists: timestamps {50} build for 50, while {25, 75, 100} build for 25 and 75.
        for (i = 0; i < Math.max(1, timestamps.length - 1); i++) {
            time = (Float) timestamps[i];
            SparseArray<DimensionValue> dimensionValues = singlePropertyAnimationMap.get(time);

            // The source argument picks the branch, not each dimension's own source, so every
            // dimension in this keyframe gets an animation of that one kind.
            for (int dn = 0; dn < dimensionValues.size(); dn++) {
                DimensionValue dimensionValue = dimensionValues.get(dimensionValues.keyAt(dn));
                float value = dimensionValue.value;
                AnimationHolder holderSize = new AnimationHolder();
                LinearInterpolator interpolator = new LinearInterpolator();
                // Reset so that a value left by an earlier translation or scroll branch does not
                // leak into this one.
                scrollOffset = 0;
                if (source == 0) {
                    // source Height
                    SizeAnimation heightAnim;
                    // Starts at the view's present height and ends at value percent of
                    // parentHeight; 25 with a parent height of 800 gives 200 px.
                    int startHeight = view.getHeight();
                    int endHeight = (int) ((value / 100) * parentHeight);
                    heightAnim = new SizeAnimation(widget, 0, startHeight, 0, endHeight);
                    heightAnim.setDuration((int) ((time / 100) * duration));
                    heightAnim.setStartOffset(0);
                    heightAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = heightAnim;
                    animations.add(holderSize);
                } else if (source == 1) {
                    // source Width
                    SizeAnimation widthAnim;
                    // Same as the height case, on the width axis and with parentWidth.
                    int startWidth = view.getWidth();
                    int endWidth = (int) ((value / 100) * parentWidth);
                    widthAnim = new SizeAnimation(widget, startWidth, 0, endWidth, 0);
                    widthAnim.setDuration((int) ((time / 100) * duration));
                    widthAnim.setStartOffset(0);
                    widthAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = widthAnim;
                    animations.add(holderSize);
                } else if (source == 3 || source == 10) {
                    // Starts from the negated vertical scroll, which matches how applyKeyframe
                    // shows a Y position as a negative scroll; the end is value percent of
                    // parentHeight, with no offset added.
                    scrollOffset = -view.getScrollY();
                    int endY = (int) ((value / 100) * parentHeight);
                    TranslateWithInterpolator translationY;
                    translationY = new TranslateWithInterpolator(0, 0, scrollOffset, endY);
                    translationY.setDuration((int) ((time / 100) * duration));
                    translationY.setStartOffset(0);
                    translationY.setBaseInterpolator(interpolator);
                    holderSize.spec = translationY;
                    animations.add(holderSize);
                } else if (source == 4 || source == 9) {
                    // Here the offset is added to the end as well: value 50, parentWidth 400 and
                    // scrollX -20 give an offset of 20 and an endX of 220.
                    scrollOffset = -view.getScrollX();
                    int endX = (int) ((value / 100) * parentWidth) + scrollOffset;
                    TranslateWithInterpolator translationX;
                    translationX = new TranslateWithInterpolator(scrollOffset, endX, 0, 0);
                    translationX.setDuration((int) ((time / 100) * duration));
                    translationX.setStartOffset(0);
                    translationX.setBaseInterpolator(interpolator);
                    holderSize.spec = translationX;
                    animations.add(holderSize);
                } else if (source == 2) {
                    // Both weights are cut to int: a weight of 3.0 with value 50 runs from 3 to 1,
                    // since 1.5 truncates to 1.
                    int fromWeight = (int) widget.getWeight();
                    int toWeight = (int) ((value / 100) * widget.getWeight());
                    WeightAnimation weightAnim;
                    weightAnim = new WeightAnimation(widget, fromWeight, toWeight);
                    weightAnim.setDuration((int) ((time / 100) * duration));
                    weightAnim.setStartOffset(0);
                    weightAnim.setForwardInterpolator(interpolator);
                    holderSize.spec = weightAnim;
                    animations.add(holderSize);
                } else if (source == 5) {
                    // Like source 3, but both ends are moved back by originalHeight; value 25,
                    // parentHeight 800, originalHeight 100 and no scroll give a run from -100 to
                    // 100.
                    scrollOffset = -view.getScrollY();
                    int endY = (int) ((value / 100) * parentHeight - originalHeight);
                    ScrollAnimation scrollYAnim;
                    scrollYAnim = new ScrollAnimation(widget, 0, scrollOffset - originalHeight, 0, endY);
                    scrollYAnim.setDuration((int) ((time / 100) * duration));
                    scrollYAnim.setStartOffset(0);
                    scrollYAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = scrollYAnim;
                    animations.add(holderSize);
                } else if (source == 6) {
                    // Horizontal mirror of source 5, except that here the scroll offset is also
                    // added to the end.
                    scrollOffset = -view.getScrollX();
                    int endX = (int) ((value / 100) * parentWidth) + scrollOffset - originalWidth;
                    ScrollAnimation scrollXAnim;
                    scrollXAnim = new ScrollAnimation(widget, scrollOffset - originalWidth, 0, endX, 0);
                    scrollXAnim.setDuration((int) ((time / 100) * duration));
                    scrollXAnim.setStartOffset(0);
                    scrollXAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = scrollXAnim;
                    animations.add(holderSize);
                } else if (source == 15) {
                    ClipAnimation clipXAnim;
                    // The clip runs from 0 to the keyframe value cut to int, and -1 fills the two
                    // remaining arguments.
                    clipXAnim = new ClipAnimation(view, 0, (int) value, -1, -1, ClipAnimation.CLIP_X);
                    clipXAnim.setDuration((int) ((time / 100) * duration));
                    clipXAnim.setStartOffset(0);
                    clipXAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = clipXAnim;
                    animations.add(holderSize);
                } else if (source == 16) {
                    ClipAnimation clipYAnim;
                    clipYAnim = new ClipAnimation(view, 0, (int) value, -1, -1, ClipAnimation.CLIP_Y);
                    clipYAnim.setDuration((int) ((time / 100) * duration));
                    clipYAnim.setStartOffset(0);
                    clipYAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = clipYAnim;
                    animations.add(holderSize);
                } else if (source == 12) {
                    ScaleWithInterpolator scaleXAnim;
                    // The integer division happens before the widening to float, so a width of 101
                    // gives a pivot of 50.0, not 50.5.
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    // The scale starts from the current scale of 1, and the value is
                    // truncated to int, so 0.5 becomes 0.
                    scaleXAnim = new ScaleWithInterpolator(1, (int) value, 1, 1, pivotX, pivotY);
                    scaleXAnim.setDuration((int) ((time / 100) * duration));
                    scaleXAnim.setStartOffset(0);
                    scaleXAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = scaleXAnim;
                    animations.add(holderSize);
                } else if (source == 13) {
                    ScaleWithInterpolator scaleYAnim;
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    // Y counterpart of source 12; the same int truncation turns any value below 1
                    // into 0.
                    scaleYAnim = new ScaleWithInterpolator(1, 1, 1, (int) value, pivotX, pivotY);
                    scaleYAnim.setDuration((int) ((time / 100) * duration));
                    scaleYAnim.setStartOffset(0);
                    scaleYAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = scaleYAnim;
                    animations.add(holderSize);
                } else if (source == 18) {
                    // Skews from 0 to the truncated value, on the axis the last argument names.
                    SkewAnimation skewXAnim = new SkewAnimation(0, (int) value,
                            -1, -1, SkewAnimation.SKEW_X);
                    skewXAnim.setDuration((int) ((time / 100) * duration));
                    skewXAnim.setStartOffset(0);
                    skewXAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = skewXAnim;
                    animations.add(holderSize);
                } else if (source == 19) {
                    SkewAnimation skewYAnim = new SkewAnimation(0, (int) value,
                            -1, -1, SkewAnimation.SKEW_Y);
                    skewYAnim.setDuration((int) ((time / 100) * duration));
                    skewYAnim.setStartOffset(0);
                    skewYAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = skewYAnim;
                    animations.add(holderSize);
                } else if (source == 20) {
                    VisibilityAnimation opacityAnim;
                    // Passes only the target opacity value, cut to int; no start value is given.
                    opacityAnim = new VisibilityAnimation(widget, (int) value);
                    opacityAnim.setDuration((int) ((time / 100) * duration));
                    opacityAnim.setStartOffset(0);
                    opacityAnim.setBaseInterpolator(interpolator);
                    holderSize.spec = opacityAnim;
                    animations.add(holderSize);
                }
            }
        }
    }

    /**
     * Puts back the size, scroll and weight captured in start. The first scrollTo zeroes Y and
     * keeps X; the second zeroes X and keeps the new Y, so together they reset the scroll to (0,
     * 0).
     */
    final void restoreLayout() {
        widget.setHeight(originalHeight);
        widget.setWidth(originalWidth);
        view.scrollTo(view.getScrollX(), 0);
        view.scrollTo(0, view.getScrollY());
        widget.setWeight(originalWeight);
    }

    /**
     * Plays the set at index length, which is an index into sets and not a key, and its end
     * listener starts the next set: index + 1 going forward, index - 1 in reverse. With sets keyed
     * 0 and 1000, a forward pass plays 0 then 1000, and a reversed pass plays 1000 then 0.
     */
    final void playAnimationSet(final View view, final SparseArray<AnimationSet> sets, final int length,
                                final boolean reverse) {
        if (reverse) {
            if (length >= 0) {
                // keyAt turns the index into the set's offset key before the lookup.
                final AnimationSet animSet = sets.get(sets.keyAt(length));
                List<Animation> childAnims = animSet.getAnimations();
                for (Animation anim : childAnims) {
                    // Reversed passes swap in each spec's secondary interpolator and forward
                    // passes use the primary one, so the same set objects serve both directions.
                    anim.setInterpolator(((AnimationSpec) anim).getSecondaryInterpolator());
                }
                view.startAnimation(animSet);
                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (length - 1 >= 0) {
                            playAnimationSet(view, sets, length - 1, reverse);
                        } else {
                            // End of a reversed pass: the oversize check and the per-pass callback
                            // run before the code decides whether another pass follows.
                            restoreIfOversized();
                            fireIterationEndEvent();
                            // Example: iterationCount 2 with direction 3 plays a reversed pass,
                            // then a forward one; only that forward pass, with the count at 1,
                            // reaches the fill step and the end event.
                            if (iterationCount != 1) {
                                iterationCount--;
                                // Directions 2 and 3 alternate, so the reversed pass is followed by a
                                // forward pass; any other direction replays in reverse.
                                if (direction == 2 || direction == 3) {
                                    playAnimationSet(view, sets, 0, false);
                                } else {
                                    playAnimationSet(view, sets, sets.size() - 1, true);
                                }
                                // Returning here skips the fill step and the end event, which
                                // belong only to the final pass.
                                return;
                            }
                            if (fillMode == 0) {
                                restoreLayout();
                            } else {
                                // keep the first keyframe, where a reversed run ends
                                applyKeyframe(animationMap, 1);
                            }
                            fireEndEvent();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Runs for every set in the chain, but fireStartEvent clears the callback,
                        // so only the first set's start reaches the script.
                        fireStartEvent();
                    }

                });
            }
        } else if (sets.size() > length) {
            // A forward pass needs an index below sets.size(); otherwise this call plays nothing.
            final AnimationSet animSet = sets.get(sets.keyAt(length));
            List<Animation> childAnims = animSet.getAnimations();
            for (Animation anim : childAnims) {
                anim.setInterpolator(((AnimationSpec) anim).getPrimaryInterpolator());
            }
            view.startAnimation(animSet);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // More sets remain in this pass, so the chain moves on to the next offset.
                    if (length + 1 < sets.size()) {
                        playAnimationSet(view, sets, length + 1, reverse);
                    } else {
                        restoreIfOversized();
                        fireIterationEndEvent();
                        // Example: iterationCount 3 with direction 2 plays forward, reverse,
                        // forward; with direction 0 each of the three passes starts again at index
                        // 0.
                        if (iterationCount != 1) {
                            iterationCount--;
                            // Directions 2 and 3 alternate, so the forward pass is followed by a
                            // reversed pass; any other direction replays forward.
                            if (direction == 2 || direction == 3) {
                                playAnimationSet(view, sets, sets.size() - 1, true);
                            } else {
                                playAnimationSet(view, sets, 0, false);
                            }
                            return;
                        }
                        if (fillMode == 0) {
                            restoreLayout();
                        } else {
                            // keep the last keyframe
                            applyKeyframe(animationMap, 0);
                        }
                        fireEndEvent();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    fireStartEvent();
                }

            });
        }
    }

    /**
     * Builds the animations and schedules them. The widget must have a parent, and options and
     * events must each be LuaNil.nil or a LuaTable whose numeric entries are Doubles; intValue
     * truncates them. An empty animationMap does nothing, and when no animation gets built,
     * nothing is scheduled.
     */
    @Override
    public final void start(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> animationMap, boolean primary,
                              Object options, Object events) {
        if (animationMap.size() > 0) {
            // Sizes are read only once, here, so later percentage math uses these values even if
            // the parent's size changes during playback.
            this.parentHeight = widget.getParent().getWidget().getMeasuredHeight();
            this.parentWidth = widget.getParent().getWidget().getMeasuredWidth();
            this.view = widget.getWidget();
            this.originalHeight = view.getMeasuredHeight();
            this.originalWidth = view.getMeasuredWidth();
            this.originalWeight = widget.getWeight();

            // default values
            duration = 2000;
            // The defaults are reset on every start so that options from an earlier call do not
            // carry over.
            iterationCount = 1;
            direction = 0;
            delay = 0;
            fillMode = 0;

            this.animationMap = animationMap;
            startEvent = null;
            endEvent = null;

            // Events are read only when a table is given; otherwise startEvent and endEvent stay
            // null and iterationEndEvent keeps its earlier value.
            if (events != LuaNil.nil) {
                endEvent = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
                startEvent = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                iterationEndEvent = ((LuaTable) events).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }
            if (options != LuaNil.nil) {
                Object attr = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION);
                if (attr != LuaNil.nil) duration = ((Double) attr).intValue();

                attr = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY);
                if (attr != LuaNil.nil) delay = ((Double) attr).intValue();

                attr = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (attr != LuaNil.nil) fillMode = ((Double) attr).intValue();

                attr = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (attr != LuaNil.nil) direction = ((Double) attr).intValue();

                attr = ((LuaTable) options).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                if (attr != LuaNil.nil) {
                    iterationCount = ((Double) attr).intValue();
                    // 0 becomes Integer.MAX_VALUE; at one decrement per pass, that is about 2.1
                    // billion passes.
                    if (iterationCount == 0) {
                        // 0 makes the animation infinite
                        iterationCount = Integer.MAX_VALUE;
                        // for infinite animations, iteration end and end events should not be defined
                        iterationEndEvent = endEvent = null;
                    }
                }
            }

            ArrayList<AnimationHolder> reverses = new ArrayList<>();
            ArrayList<AnimationHolder> forwards = new ArrayList<>();
            TreeMap<Float, SparseArray<DimensionValue>> singlePropertyAnimationMap;
            // Each property is handled on its own; all their animations go into one list and are
            // merged by start offset later.
            for (int property, i = 0; i < animationMap.size(); i++) {
                property = animationMap.keyAt(i);
                singlePropertyAnimationMap = animationMap.get(property);
                // add boundary animation, if start or end frame is not specified
                if (singlePropertyAnimationMap.size() == 1) {
                    addBoundaryAnimations(singlePropertyAnimationMap, property, forwards);
                }
                // itemize each timestamped animation
                int a, dn;
                float time, nextTime;
                Object[] timestamps = singlePropertyAnimationMap.keySet().toArray();
                // Each step pairs a keyframe with the next one: times {0, 50, 100} with duration
                // 2000 give two 1000 ms segments, at offsets 0 and 1000.
                for (a = 0; a < timestamps.length - 1; a++) {
                    time = (Float) timestamps[a];
                    nextTime = (Float) timestamps[a + 1];
                    SparseArray<DimensionValue> dimensionValues = singlePropertyAnimationMap.get(time);
                    SparseArray<DimensionValue> nextDimensionValues = singlePropertyAnimationMap.get(nextTime);

                    for (dn = 0; dn < dimensionValues.size(); dn++) {
                        AnimationHolder animationHolder = new AnimationHolder();
                        DimensionValue dimensionValue = dimensionValues.get(dimensionValues.keyAt(dn));
                        // The next keyframe must hold a value under the same source key, because
                        // nextDimensionValue is used with no null check.
                        DimensionValue nextDimensionValue = nextDimensionValues.get(dimensionValue.source);
                        float value = dimensionValue.value, nextValue = nextDimensionValue.value;
                        // dur is this segment's length, and endTime, as named, is the segment's
                        // start offset: 25 to 75 with duration 2000 gives dur 1000 and offset 500.
                        int dur = (int) (((nextTime - time) / 100) * this.duration);
                        int endTime = (int) (time / 100 * this.duration);
                        // The easing comes from the segment's first keyframe and shapes only that
                        // segment.
                        Interpolator interpolator = getInterpolator(dimensionValue.extra);
                        // Reset to 0 and never changed in this loop, so the scrollOffset terms
                        // below add nothing.
                        scrollOffset = 0;
                        SizeAnimation sizeAnim = null;
                        WeightAnimation weightAnim = null;
                        TranslateWithInterpolator translationAnim = null;
                        ScaleWithInterpolator scaleAnim = null;
                        ClipAnimation clipAnim = null;
                        VisibilityAnimation opacityAnim = null;
                        SkewAnimation skewAnim = null;

                        int source = dimensionValue.source;
                        // first keyframe is not at 0: add a boundary animation from the current state
                        if (time != 0 && a == 0) {
                            addBoundaryAnimations(singlePropertyAnimationMap, source, forwards);
                        }
                        // Unlike the boundary case, each branch here starts from the keyframe's
                        // own value, not from the view's current state.
                        if (source == 0) {
                            int startHeight = (int) ((value / 100) * parentHeight);
                            int endHeight = (int) ((nextValue / 100) * parentHeight);
                            sizeAnim = new SizeAnimation(widget, 0, startHeight, 0, endHeight);
                        } else if (source == 1) {
                            int startWidth = (int) ((value / 100) * parentWidth);
                            int endWidth = (int) ((nextValue / 100) * parentWidth);
                            sizeAnim = new SizeAnimation(widget, startWidth, 0, endWidth, 0);
                        } else if (source == 3) {
                            int startY = (int) ((value / 100) * parentHeight) + scrollOffset;
                            int endY = (int) ((nextValue / 100) * parentHeight) + scrollOffset;
                            translationAnim = new TranslateWithInterpolator(0, 0, startY, endY);
                        } else if (source == 4) {
                            int startX = (int) ((value / 100) * parentWidth) + scrollOffset;
                            int endX = (int) ((nextValue / 100) * parentWidth) + scrollOffset;
                            translationAnim = new TranslateWithInterpolator(startX, endX, 0, 0);
                        } else if (source == 2) {
                            int startWeight = (int) ((value / 100) * widget.getWeight());
                            int endWeight = (int) ((nextValue / 100) * widget.getWeight());
                            weightAnim = new WeightAnimation(widget, startWeight, endWeight);
                        } else if (source == 5) {
                            // Sources 5 and 6 move both ends back by the view's original size:
                            // value 50, parentHeight 800 and originalHeight 100 give a startY of
                            // 300.
                            int startY = (int) ((value / 100) * parentHeight) + scrollOffset
                                    - originalHeight;
                            int endY = (int) ((nextValue / 100) * parentHeight)
                                    + scrollOffset - originalHeight;
                            translationAnim = new TranslateWithInterpolator(
                                    0, 0, startY, endY);
                        } else if (source == 6) {
                            int startX = (int) ((value / 100) * parentWidth)
                                    + scrollOffset - originalWidth;
                            int endX = (int) ((nextValue / 100) * parentWidth) + scrollOffset
                                    - originalWidth;
                            translationAnim = new TranslateWithInterpolator(
                                    startX, endX, 0, 0);
                        } else if (source == 9) {
                            int startX = (int) ((value / 100) * parentWidth) + scrollOffset;
                            int endX = (int) ((nextValue / 100) * parentWidth) + scrollOffset;
                            translationAnim = new TranslateWithInterpolator(startX, endX, 0, 0);
                        } else if (source == 10) {
                            int startY = (int) ((value / 100) * parentHeight) + scrollOffset;
                            int endY = (int) ((nextValue / 100) * parentHeight) + scrollOffset;
                            translationAnim = new TranslateWithInterpolator(0, 0, startY, endY);
                        } else if (source == 15) {
                            clipAnim = new ClipAnimation(view, (int) value, (int) nextValue,
                                    -1, -1, ClipAnimation.CLIP_X);
                        } else if (source == 16) {
                            clipAnim = new ClipAnimation(view, (int) value, (int) nextValue,
                                    -1, -1, ClipAnimation.CLIP_Y);
                        } else if (source == 12) {
                            float pivotX = originalWidth / 2;
                            float pivotY = originalHeight / 2;
                            scaleAnim = new ScaleWithInterpolator((int) value, (int) nextValue,
                                    1, 1, pivotX, pivotY);
                        } else if (source == 13) {
                            float pivotX = originalWidth / 2;
                            float pivotY = originalHeight / 2;
                            scaleAnim = new ScaleWithInterpolator(1, 1,
                                    (int) value, (int) nextValue, pivotX, pivotY);
                        } else if (source == 18) {
                            skewAnim = new SkewAnimation((int) value, (int) nextValue,
                                    -1, -1, SkewAnimation.SKEW_X);
                        } else if (source == 19) {
                            skewAnim = new SkewAnimation((int) value, (int) nextValue,
                                    -1, -1, SkewAnimation.SKEW_Y);
                        } else if (source == 20) {
                            // Only the next value is passed, so the segment heads for nextValue no
                            // matter what value held.
                            opacityAnim = new VisibilityAnimation(widget, (int) nextValue);
                        }
                        // At most one of these is non-null; a source with no branch above builds
                        // nothing and adds nothing.
                        if (sizeAnim != null) {
                            sizeAnim.setDuration(dur);
                            sizeAnim.setStartOffset(endTime);
                            sizeAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = sizeAnim;
                            forwards.add(animationHolder);
                        } else if (weightAnim != null) {
                            weightAnim.setDuration(dur);
                            weightAnim.setStartOffset(endTime);
                            weightAnim.setForwardInterpolator(interpolator);
                            animationHolder.spec = weightAnim;
                            forwards.add(animationHolder);
                        } else if (translationAnim != null) {
                            translationAnim.setDuration(dur);
                            translationAnim.setStartOffset(endTime);
                            translationAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = translationAnim;
                            forwards.add(animationHolder);
                        } else if (scaleAnim != null) {
                            scaleAnim.setDuration(dur);
                            scaleAnim.setStartOffset(endTime);
                            scaleAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = scaleAnim;
                            forwards.add(animationHolder);
                        } else if (clipAnim != null) {
                            clipAnim.setDuration(dur);
                            clipAnim.setStartOffset(endTime);
                            clipAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = clipAnim;
                            forwards.add(animationHolder);
                        } else if (opacityAnim != null) {
                            opacityAnim.setDuration(dur);
                            opacityAnim.setStartOffset(endTime);
                            opacityAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = opacityAnim;
                            forwards.add(animationHolder);
                        } else if (skewAnim != null) {
                            skewAnim.setDuration(dur);
                            skewAnim.setStartOffset(endTime);
                            skewAnim.setBaseInterpolator(interpolator);
                            animationHolder.spec = skewAnim;
                            forwards.add(animationHolder);
                        }
                    }
                }
            }

            // When no animation was built, the delayed start is never posted and no callback
            // fires.
            if (forwards.size() > 0) {
                // group the animations by start offset; each group plays as one set
                final SparseArray<AnimationSet> sets = new SparseArray<>();
                int key;
                for (int i = 0; i < forwards.size(); i++) {
                    AnimationHolder current = forwards.get(i);
                    AnimationSpec spec = current.spec;
                    // Animations whose segments start at the same offset share a set; SparseArray
                    // keeps its keys sorted, so index order in sets is time order.
                    key = (int) spec.readStartOffset();
                    int setIndex = sets.indexOfKey(key);
                    AnimationSet set;
                    if (setIndex < 0) {
                        // The false argument means the set does not share its interpolator, so
                        // each child keeps its own easing.
                        set = new AnimationSet(false);
                        sets.put((int) spec.readStartOffset(), set);
                    } else {
                        set = sets.get(sets.keyAt(setIndex));
                    }
                    if (set != null && current != null) {
                        // After grouping, the offset lives only in the set's key, so it is cleared
                        // and each child starts when its set starts.
                        spec.clearStartOffset(0);
                        set.addAnimation(spec.asAnimation());
                    }
                }
                // Runs after delay ms on the view's message queue; direction 1 or 3 starts with
                // the last set in reverse, and any other direction starts with the first set going
                // forward.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == 1 || direction == 3) {
                            playAnimationSet(widget.getWidget(), sets, sets.size() - 1, true);
                        } else {
                            playAnimationSet(widget.getWidget(), sets, 0, false);
                        }
                    }
                }, delay);
            }
        }
    }

    // frame 0 applies the last keyframe of each property, frame 1 the first
    void applyKeyframe(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> map, int frame) {
        // Writes one keyframe per property straight into the widget's size, weight, scroll or
        // visibility. Only properties 0 to 6 and 20 have a branch; others, such as 12 or 15, have
        // no effect here.
        for (int i = 0; i < map.size(); i++) {
            int property = map.keyAt(i);
            TreeMap<Float, SparseArray<DimensionValue>> frames = map.get(property);
            // An empty keyframe map is skipped, and a frame value other than 0 or 1 leaves time at
            // 0 for the lookup.
            float time = 0.0F;
            if (frames.size() != 0) {
                Object[] timestamps = frames.keySet().toArray();
                if (frame == 0) {
                    time = (Float) timestamps[timestamps.length - 1];
                } else if (frame == 1) {
                    time = (Float) timestamps[0];
                }
                SparseArray<DimensionValue> dimensionValues = frames.get(time);
                for (int dn = 0; dn < dimensionValues.size(); dn++) {
                    DimensionValue dimensionValue = dimensionValues.get(dimensionValues.keyAt(dn));
                    if (dimensionValue != null) {
                        float value = dimensionValue.value;
                        if (property == 0) {
                            widget.setHeight((int) (value / 100 * parentHeight));
                        } else if (property == 1) {
                            widget.setWidth((int) (value / 100 * parentWidth));
                        } else if (property == 3) {
                            // Translation is shown as a negative scroll: value 25 with
                            // parentHeight 800 scrolls Y to -200.
                            int y = (int) (value / 100 * parentHeight);
                            view.scrollTo(view.getScrollX(), -y);
                        } else if (property == 4) {
                            int x = (int) (value / 100 * parentWidth);
                            view.scrollTo(-x, view.getScrollY());
                        } else if (property == 2) {
                            // Weight is a percentage of the weight captured in start, not of the
                            // current weight, and here it is not cut to int.
                            widget.setWeight(value / 100 * originalWeight);
                        } else if (property == 5) {
                            int y = (int) (value / 100 * parentHeight);
                            // Property 5 also subtracts originalHeight: with 100, the Y target in
                            // the example above becomes -300.
                            view.scrollTo(view.getScrollX(), -y - originalHeight);
                        } else if (property == 6) {
                            int x = (int) (value / 100 * parentWidth);
                            view.scrollTo(-x - originalWidth, view.getScrollY());
                        } else if (property == 20) {
                            // Any value that truncates to a non-zero int makes the widget visible;
                            // 0.5 truncates to 0 and hides it.
                            widget.setVisibility((int) value != 0);
                        }
                    }
                }
            }
        }
    }

    // the start event fires only once
    void fireStartEvent() {
        // The callback gets this animator as its only argument; an exception is logged with its
        // stack trace at level 2 and does not stop playback.
        if (startEvent != null && startEvent != LuaNil.nil) {
            try {
                ((Function) startEvent).execute(new Object[]{this});
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        // Cleared even when the call fails, so the callback runs at most once per start.
        startEvent = null;
    }

    /**
     * Unlike the start and end callbacks, this one is never cleared, so it runs at the end of
     * every pass.
     */
    void fireIterationEndEvent() {
        if (iterationEndEvent != null && iterationEndEvent != LuaNil.nil) {
            try {
                ((Function) iterationEndEvent).execute(new Object[]{this});
                return;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
                return;
            }
        }
    }

    /**
     * Runs at the end of every pass: when the view began larger than its parent in either
     * dimension, the layout is restored before the next pass or the fill step.
     */
    private void restoreIfOversized() {
        if (originalWidth > parentWidth || originalHeight > parentHeight) {
            restoreLayout();
        }
    }

    /**
     * Called once, after the final pass and the fill step; the callback gets this animator, and
     * failures are only logged.
     */
    void fireEndEvent() {
        if (endEvent != null && endEvent != LuaNil.nil) {
            try {
                ((Function) endEvent).execute(new Object[]{this});
                endEvent = null;
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        // Cleared whether or not the call succeeded, so a second call does nothing.
        endEvent = null;
    }
}
