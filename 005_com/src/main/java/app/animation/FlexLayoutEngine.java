package app.animation;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.ResizableView;
import com.solvavo.api.util.NetworkConfig;

import java.util.ArrayList;

import app.animation.FlexLayout.FlexGroup;
import app.animation.FlexLayout.FlexValues;
import app.animation.FlexLayout.LayoutParams;
import app.animation.FlexLayout.MinMax;

/**
 * Shared measuring and positioning logic for flex containers; direction-specific subclasses
 * supply the positioning hooks. A dimension equal to 9221120237041090560L is not set.
 */
public class FlexLayoutEngine {


	private static FlexLayoutEngine sAlgorithm;

    /**
     * Returns a cached instance shared across all callers: each call with 1 to 4 replaces it with
     * a new subclass, and any other value returns whatever was created last, which is null if no
     * valid mode has been requested yet.
     */
    public static FlexLayoutEngine createForMode(int direction) {
        switch (direction) {
            case 1:
                sAlgorithm = new RowLayout();
                break;
            case 2:
                sAlgorithm = new ColumnLayout();
                break;
            case 3:
                sAlgorithm = new ReverseRowLayout();
                break;
            case 4:
                sAlgorithm = new StretchLayout();
                break;
            default:
                break;
        }

        return sAlgorithm;
	}

    /**
     * Iterates visible child Views and resolves their size and position.
     */
    public void layoutChildren(FlexLayout context) {
        final int childCount = context.getChildCount();
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);

            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getMaxWidth()));
            }
            LayoutParams flexParams = (LayoutParams) child.getLayoutParams();
            flexParams.frame = new FlexLayout.Frame2();
            long baseValue = getSpan(context, child);
            resolveChildSize(context, child, flexParams, baseValue);
            resolvePreviousSibling(context, child, flexParams, prior, baseValue);
            if (!((FlexLayout) context).isKeepAttached()) {
                ((FlexLayout) context).removeFromLayout(child);
            }
            prior = child;
        }

    }

    public final void layoutChild(FlexLayoutManager flexLayoutManager, View child, int scrollX, int scrollY) {
        LayoutParams params = (LayoutParams)((FlexLayout)child).getFlexParams();
        resolveChildSize(flexLayoutManager, child, params, flexLayoutManager.getBaseValue());
        resolvePreviousSibling(flexLayoutManager, child, params, null, flexLayoutManager.getBaseValue());
        child.layout(
                params.frame.left-scrollX,
                params.frame.top-scrollY,
                (params.frame.left + params.frame.width)-scrollX,
                (params.frame.top + params.frame.height)-scrollY
        );

    }

    public final void prepareChild(FlexContainer layoutManager, View child, LayoutParams flexParams) {
        View prior = null;
        final int index = ((FlexLayout) layoutManager).indexOfChild(child);
        if (index > 0) {
            prior = ((FlexLayout) layoutManager).getChildAt(index - 1);
        }
        if (child.getVisibility() != View.GONE) {
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(layoutManager.getMaxWidth()));
            }
            flexParams.frame = new FlexLayout.Frame2();
            flexParams.minMax = new MinMax();
            long baseValue = getSpan(layoutManager, child);
            resolveChildSize(layoutManager, child, flexParams, baseValue);
            resolvePreviousSibling(layoutManager, child, flexParams, prior, baseValue);
        }
    }

    /**
     * Computes the frame of the item at the given position and lays it out when it intersects
     * the visible area; otherwise the position is queued for later layout.
     */
    public final int[] placeItem(FlexLayoutManager flexLayoutManager, int pos, RecyclerView.Recycler recycler, Rect parentFrame, SparseArray childFrames, ArrayList pendingLayoutItems, int[] mMaxBounds) {
        View child = null;
        boolean removed = false;
        LayoutParams flexParams = (LayoutParams)flexLayoutManager.getLayoutParamsAt(pos);
        flexParams.frame = new FlexLayout.Frame2();
        long baseValue = flexLayoutManager.getItemSize(pos);
        boolean constrained = flexLayoutManager.isRemeasured(pos);
        resolveDimensions(flexLayoutManager, null, flexParams, baseValue);
        // A width that is not set and resolved to no frame width falls back to the configured
        // container width, so that every item gets a width before its position is computed.
        if (flexParams.width == 9221120237041090560L && flexParams.frame.width == 0) {
            flexParams.width =  NetworkConfig.getConfigValue("FlexContainerWidth");
            resolveWidth(flexLayoutManager, flexParams, baseValue);
        }
        // The configured height fallback is skipped for remeasured items; their height comes from
        // measuring the real view in the block below instead.
        if (flexParams.height == 9221120237041090560L && flexParams.frame.height == 0 && !constrained) {
            flexParams.height =  NetworkConfig.getConfigValue("FlexContainerHeight");
            resolveHeight(flexLayoutManager, flexParams, baseValue);
        }
        // From here on the frame holds plain pixel sizes rather than MeasureSpec values, because
        // the Rect built below adds them directly to left and top.
        flexParams.frame.width = MeasureSpec.getSize(flexParams.frame.width);
        flexParams.frame.height = MeasureSpec.getSize(flexParams.frame.height);
        resolvePreviousSibling(flexLayoutManager, null, flexParams, null, baseValue);

        // A remeasured item with no resolvable height has to be bound and measured now, even when
        // it is off screen; the removed flag lets the visibility check below recycle that view
        // again.
        if (constrained && (flexParams.height == 9221120237041090560L && flexParams.frame.height == 0)) {
            child = recycler.getViewForPosition(pos);
            int widthSize = flexParams.frame.width;
            // The view's own params replace the item params from here on; the computed width is
            // carried across as a pixel value so the view measures at the width that was already
            // resolved.
            flexParams = (LayoutParams)((FlexLayout)child).getFlexParams();
            if(widthSize != 0)
                flexParams.width = FlexValues.parse(widthSize+"px");

            addAndMeasure(flexLayoutManager, child, flexParams, baseValue);
            resolvePreviousSibling(flexLayoutManager, child, flexParams, null, baseValue);
            removed = true;
        }

        int dx = -flexLayoutManager.getScrollX();
        int dy = -flexLayoutManager.getScrollY();
        Rect childFrame = new Rect(flexParams.frame.left, flexParams.frame.top, (flexParams.frame.left + flexParams.frame.width), (flexParams.frame.top + flexParams.frame.height));
        // The content bounds grow from the unscrolled frame, so they describe the full content
        // extent whatever the current scroll offset.
        if (childFrame.right > mMaxBounds[0]) {
            mMaxBounds[0] = childFrame.right;
        }
        if (childFrame.bottom > mMaxBounds[1]) {
            mMaxBounds[1] = childFrame.bottom;
        }
        // The stored frame is shifted by the negative scroll offset; a scroll of 100 on y turns a
        // top of 250 into 150 in view coordinates.
        childFrame.left += dx;
        childFrame.right += dx;
        childFrame.top += dy;
        childFrame.bottom += dy;
        childFrames.put(pos, childFrame);

        // Only frames that overlap the visible parent area receive a view; all other positions are
        // queued in pendingLayoutItems for later layout during scrolling.
        if (childFrame.intersects(parentFrame.left, parentFrame.top, parentFrame.right, parentFrame.bottom)) {
            if (!removed) {
                child = recycler.getViewForPosition(pos);
                int widthSize = flexParams.frame.width;
                int heightSize = flexParams.frame.height;
                flexParams = (LayoutParams)((FlexLayout)child).getFlexParams();
                if(widthSize != 0)
                    flexParams.width = FlexValues.parse(widthSize+"px");
                if(heightSize != 0)
                    flexParams.height = FlexValues.parse(heightSize+"px");

                addAndMeasure(flexLayoutManager, child, flexParams, baseValue);
                resolvePreviousSibling(flexLayoutManager, child, flexParams, null, baseValue);

            }
            layoutView(flexLayoutManager, child, flexParams, childFrame);
        } else if (removed) {
            flexLayoutManager.removeAndRecycleView(child, recycler);
            pendingLayoutItems.add(pos);
        } else {
            pendingLayoutItems.add(pos);
        }

        return mMaxBounds;
    }

    /**
     * The view is added before it is measured, so the min/max pass and computeChildSize work on an
     * attached child.
     */
    public final void addAndMeasure(FlexLayoutManager layoutManager, View child, LayoutParams params, long baseValue) {
        if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
            ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(layoutManager.getMaxWidth()));
        }
        layoutManager.addView(child);
        applyMinMaxConstraints(layoutManager, child, params, baseValue);
        applyMeasuredSize(layoutManager, child, params);

    }

    public static void layoutView(FlexLayoutManager flexLayoutManager, View child, LayoutParams flexParams, Rect frame) {
        flexLayoutManager.layoutDecorated(child, frame.left, frame.top, frame.right, frame.bottom);
        flexLayoutManager.refreshView(child);
        if (flexParams.layoutCallback != null) {
            flexParams.layoutCallback.doLayout();
        }
    }


    /**
     * Resolves the size of a child, applying min/max constraints and the container's measurement.
     */
    protected final void resolveChildSize(FlexContainer context, View child, LayoutParams flexParams, long baseValue) {
        // Order matters here: the base width and height are resolved first, then the direction
        // hooks may adjust them, then min/max clamping runs, and finally the container's measured
        // size overwrites the frame.
        resolveWidth(context, flexParams, baseValue);
        resolveHeight(context, flexParams, baseValue);
        onResolveWidth(context, flexParams, baseValue);
        onResolveHeight(context, flexParams, baseValue);
        applyMinMaxConstraints(context, child, flexParams, baseValue);
        applyMeasuredSize(context, child, flexParams);
    }

    /**
     * This follows the same steps as resolveChildSize but leaves out min/max and measurement,
     * because no view is bound yet when it is called with a null child.
     */
    private void resolveDimensions(FlexLayoutManager context, View child, LayoutParams flexParams, long baseValue) {
        resolveWidth(context, flexParams, baseValue);
        resolveHeight(context, flexParams, baseValue);
        onResolveWidth(context, flexParams, baseValue);
        onResolveHeight(context, flexParams, baseValue);
    }

    /**
     * Clamping applies only to a dimension whose value is not set; an explicit width or height is
     * kept as resolved. The min bound raises the measured size first and the max bound lowers it
     * afterwards, so when the two conflict the max bound wins.
     */
    private void applyMinMaxConstraints(FlexContainer context, View child, LayoutParams flexParams, long baseValue) {
        int measuredWidth = 0;
        int candidate = 0;
        int measuredHeight = 0;
        if (flexParams.width == 9221120237041090560L) {
            if (flexParams.frame.width != 0) {
                measuredWidth = MeasureSpec.getSize(flexParams.frame.width);
            } else if (child instanceof Measurable) {
                Measurable measurable = (Measurable)child;
                long w = measurable.getWidthValue();
                measuredWidth = (int) FlexValues.resolve(w, baseValue, context.getMaxWidth());
            }
            if (flexParams.minWidth != 9221120237041090560L) {
                candidate = (int) FlexValues.resolve(flexParams.minWidth, baseValue, context.getMaxWidth());
                // A child with no frame width that is not Measurable is measured unconstrained to
                // learn its natural width, and that width is then raised to at least the minimum.
                if (flexParams.frame.width == 0 && !(child instanceof Measurable)) {
                    int h = flexParams.frame.height != 0 ? flexParams.frame.height : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            h
                    );
                    measuredWidth = child.getMeasuredWidth();
                }
                measuredWidth = Math.max(measuredWidth, candidate);
                child.setMinimumWidth(candidate);
                if (flexParams.minMax != null) {
                    flexParams.minMax.minWidth = (long) candidate;
                }
                // Negative results are stored as zero; the frame width becomes an EXACTLY spec, so
                // the later max check no longer sees a zero width and does not measure again.
                flexParams.frame.width = MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.minMax != null) {
                    flexParams.minMax.minWidth = 0;
                }
                child.setMinimumWidth(0);
            }
            if (flexParams.maxWidth != 9221120237041090560L) {
                candidate = (int) FlexValues.resolve(flexParams.maxWidth, baseValue, context.getMaxWidth());
                // This branch measures only when the min branch did not already set a frame width;
                // the AT_MOST spec limits the child to the resolved maximum.
                if (flexParams.frame.width == 0 && !(child instanceof Measurable)) {
                    int h = flexParams.frame.height != 0 ? flexParams.frame.height : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(
                            MeasureSpec.makeMeasureSpec(candidate, MeasureSpec.AT_MOST),
                            h
                    );
                    measuredWidth = child.getMeasuredWidth();
                }
                measuredWidth = Math.min(measuredWidth, candidate);
                if (flexParams.minMax != null) {
                    flexParams.minMax.maxWidth = (long) candidate;
                }
                flexParams.frame.width = MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, MeasureSpec.EXACTLY);
            }
            // For Measurable children the frame is always rewritten from measuredWidth, even when
            // neither a min nor a max bound is set.
            if (child instanceof Measurable) {
                flexParams.frame.width = MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, MeasureSpec.EXACTLY);
            }
        }

        if (flexParams.height == 9221120237041090560L) {
            if (flexParams.frame.height != 0) {
                measuredHeight = MeasureSpec.getSize(flexParams.frame.height);
            } else {
                if (child instanceof Measurable) {
                    Measurable measurable = (Measurable)child;
                    long h = measurable.getHeightValue();
                    measuredHeight = (int) FlexValues.resolve(h, baseValue, context.getMaxHeight());
                }
                // Expandable Flexible children take their height from their content, overriding
                // any value taken from Measurable.
                if (child instanceof Flexible && ((Flexible)child).isExpandable()) {
                    measuredHeight = measureContentHeight(child, measuredHeight);
                }
            }
            if (flexParams.minHeight != 9221120237041090560L) {
                candidate = (int) FlexValues.resolve(flexParams.minHeight, baseValue, context.getMaxHeight());
                if (flexParams.frame.height == 0 && !(child instanceof Measurable)) {
                    int w = flexParams.frame.width != 0 ? flexParams.frame.width :
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(
                            w,
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    );
                    measuredHeight = child.getMeasuredHeight();
                }
                measuredHeight = Math.max(measuredHeight, candidate);
                child.setMinimumHeight(candidate);
                if (flexParams.minMax != null) {
                    flexParams.minMax.minHeight = (long) candidate;
                }
                flexParams.frame.height = MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.minMax != null) {
                    flexParams.minMax.minHeight = 0;
                }
                child.setMinimumHeight(0);
            }
            if (flexParams.maxHeight != 9221120237041090560L) {
                candidate = (int) FlexValues.resolve(flexParams.maxHeight, baseValue, context.getMaxHeight());
                if (flexParams.frame.height == 0 && !(child instanceof Measurable)) {
                    int w = flexParams.frame.width != 0 ? flexParams.frame.width :
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(
                            w,
                            MeasureSpec.makeMeasureSpec(candidate, MeasureSpec.AT_MOST)
                    );
                    measuredHeight = child.getMeasuredHeight();
                }
                measuredHeight = Math.min(measuredHeight, candidate);
                if (flexParams.minMax != null) {
                    flexParams.minMax.maxHeight = (long) candidate;
                }
                flexParams.frame.height = MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, MeasureSpec.EXACTLY);
            }
            if (child instanceof Measurable) {
                flexParams.frame.height = MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Resolves size and position of a child within a nested container, using the previous
     * child as sibling.
     */
    private void prepareAndResolve(FlexContainer context, View child, LayoutParams params, long baseValue) {
        if(child instanceof ResizableView && !((ResizableView)child).isWidthSet()) {
            ((ResizableView)child).setWidthConstraint(MeasureSpec.getSize(context.getMaxWidth()));
        }
        resolveWidth(context, params, baseValue);
        resolveHeight(context, params, baseValue);
        onResolveWidth(context, params, baseValue);
        applyMinMaxConstraints(context, child, params, baseValue);
        applyMeasuredSize(context, child, params);
        View prior = null;
        int index = ((FlexLayout) context).indexOfChild(child);
        if (index > 0) {
            prior = ((FlexLayout) context).getChildAt(index-1);
        }

        resolvePreviousSibling(context, child, params, prior, baseValue);
    }

    /**
     * Returns the content height of child. For containers of direction 1 or 2 this is the tallest
     * sub-child; for direction 3 it is the sum of the sub-children; any other direction leaves it
     * at 0. As soon as one sub-child fills its size, baseHeight is returned unchanged.
     */
    public final int measureContentHeight(View child, final int baseHeight) {
        int measuredHeight = 0;
        if (child instanceof FlexContainer) {
            if (((FlexLayout) child).getDirection() == 4) {
                StretchLayout algorithm = (StretchLayout)createForMode(4);
                return algorithm.measureStretch(child, baseHeight);

            } else {
                final int childCount = ((FlexContainer) child).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    int h = 0;
                    View subChild = ((FlexContainer) child).getChildAt(i);
                    if (subChild.getVisibility() == View.GONE) {
                        continue;
                    } else {
                        long baseValue = getSpan((FlexContainer) child, subChild);
                        LayoutParams flexParams = (LayoutParams) subChild.getLayoutParams();
                        if (!isFillSize(flexParams, baseValue)) {
                            flexParams.frame = new FlexLayout.Frame2();
                            // createForMode replaces the shared engine instance, so after this
                            // call the static cached engine refers to the nested container's
                            // direction.
                            FlexLayoutEngine algorithm = createForMode(((FlexLayout) child).getDirection());
                            algorithm.prepareAndResolve((FlexContainer) child, subChild, flexParams, baseValue);
                            if (!((FlexLayout)child).isKeepAttached()) {
                                ((FlexLayout)child).removeFromLayout(subChild);
                            }
                            h = measureOuterSize((FlexContainer) child, subChild, baseValue);
                        } else {
                            return baseHeight;
                        }
                    }
                    switch (((FlexLayout) child).getDirection()) {
                        case 1:
                        case 2:
                            measuredHeight = h > measuredHeight ? h : measuredHeight;
                            break;
                        case 3:
                            measuredHeight += h;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int h = 0;
            int w = params.frame.width != 0 ? (params.frame.width) :
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(
                    w,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            h = child.getMeasuredHeight();
            measuredHeight = h;
        }
        return measuredHeight;
    }

    /**
     * Returns true when any vertical value (top, bottom, bottomMargin, height, minHeight,
     * maxHeight) uses unit 536870912L, or has unit 0 while baseValue equals that same unit. Sizes
     * like these depend on the parent, so the content cannot determine them.
     */
    public static boolean isFillSize(LayoutParams flexParams, long baseValue) {
        boolean isFill = false;

        if(flexParams.top != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.top);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }
        if(flexParams.bottom != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.bottom);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }
        if(flexParams.bottomMargin != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.bottomMargin);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }

        if(flexParams.height != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.height);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }
        if(flexParams.minHeight != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.minHeight);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }
        if(flexParams.maxHeight != 9221120237041090560L) {
            long unit = FlexValues.getUnit(flexParams.maxHeight);
            if(unit == 536870912L)
                return true;
            if (unit == 0 && baseValue == 536870912L) {
                return true;
            }
        }


        return isFill;
    }

    /**
     * Estimates the vertical space one sub-child needs. A set top combined with a height counts
     * top plus half the height; for example, top 40 and height 100 give 90. A set bottomMargin is
     * always added at the end.
     */
    private static int measureOuterSize(FlexContainer layoutManager, View child, long baseValue) {
        int h = 0;
        LayoutParams params = (LayoutParams) child.getLayoutParams();


        if (params.top != 9221120237041090560L) {
            if (params.height != 9221120237041090560L) {
                int hh = (int)FlexValues.resolve(params.height, baseValue, layoutManager.getMaxHeight());
                h = (int) FlexValues.resolve(params.top, baseValue, layoutManager.getMaxHeight()) + (hh / 2 );
            } else {
                if (params.bottom != 9221120237041090560L) {
                    int t = (int) FlexValues.resolve(params.top, baseValue, layoutManager.getMaxHeight());
                    int b = (int) FlexValues.resolve(params.bottom, baseValue, layoutManager.getMaxHeight());
                    switch (((FlexLayout)layoutManager).getDirection()) {
                        case 1:
                        {
                            // Worked example: top 100 and bottom 30 give (70*2)+30 = 170.
                            h = ((t-b)*2) + b;
                        }
                        break;
                        case 2:
                        case 3:
                        {

                            // Case 2 and case 3 have no break, so control falls through into the
                            // default branch, which does nothing more.
                            h = t + (params.frame.height / 2);
                        }
                        default:
                            break;

                    }
                } else {
                    h = (int) FlexValues.resolve(params.top, baseValue, layoutManager.getMaxHeight()) + (params.frame.height / 2);
                }
            }

        } else if (params.bottom != 9221120237041090560L) {
            if (params.height != 9221120237041090560L) {
                h = (int) FlexValues.resolve(params.bottom, baseValue, layoutManager.getMaxHeight()) + (int) FlexValues.resolve(params.height, baseValue, layoutManager.getMaxHeight());
            } else {
                h = (int) FlexValues.resolve(params.bottom, baseValue, layoutManager.getMaxHeight()) + params.frame.height;
            }
        } else if (params.height != 9221120237041090560L) {
            h = (int) FlexValues.resolve(params.height, baseValue, layoutManager.getMaxHeight());
        } else {
            h = params.frame.height;
        }

        if (params.bottomMargin != 9221120237041090560L) {
            h += (int) FlexValues.resolve(params.bottomMargin, baseValue, layoutManager.getMaxHeight());
        }

        return h;
    }

    /**
     * A value of -2L produces an UNSPECIFIED spec bounded by the container width; an unset value
     * leaves the frame width at 0 so that later steps can fill it in.
     */
    protected void resolveWidth(FlexContainer context, LayoutParams params, long baseValue) {
        if (params.width == 9221120237041090560L || params.width == -2L) {
            if (params.width == -2L) {
                params.frame.width = MeasureSpec.makeMeasureSpec(context.getMaxWidth(), MeasureSpec.UNSPECIFIED);
            }
            return;
        }

        // A negative resolved size is clamped to 0 before it is wrapped as EXACTLY.
        int wSize = (int) FlexValues.resolve(params.width, baseValue, context.getMaxWidth());
        params.frame.width = MeasureSpec.makeMeasureSpec(wSize > 0 ? wSize : 0, MeasureSpec.EXACTLY);
    }

    protected void onResolveWidth(FlexContainer context, LayoutParams params, long baseValue) {
        // NOOP
    }
    private static void resolveHeight(FlexContainer context, LayoutParams params, long baseValue) {
        if (params.height == 9221120237041090560L || params.height == -2L) {
            if (params.height == -2L) {
                params.frame.height = MeasureSpec.makeMeasureSpec(context.getMaxHeight(), MeasureSpec.UNSPECIFIED);
            }
            return;
        }

        int hSize = (int) FlexValues.resolve(params.height, baseValue, context.getMaxHeight());
        params.frame.height = MeasureSpec.makeMeasureSpec(hSize > 0 ? hSize : 0, MeasureSpec.EXACTLY);
    }

    protected void onResolveHeight(FlexContainer context, LayoutParams params, long baseValue) {
        // NOOP
    }

    /**
     * The container's result always overrides the frame. When no max is set, the measured size is
     * recorded as the max in minMax.
     */
    private static void applyMeasuredSize(FlexContainer context, View child, LayoutParams layoutParams) {
        int[] size = context.computeChildSize(child, layoutParams);
        layoutParams.frame.width = size[0];
        layoutParams.frame.height = size[1];
        if (layoutParams.minMax != null) {
            layoutParams.minMax.width = layoutParams.frame.width;
            layoutParams.minMax.height = layoutParams.frame.height;
            if (layoutParams.maxWidth == 9221120237041090560L) {
                layoutParams.minMax.maxWidth = layoutParams.frame.width;
            }
            if (layoutParams.maxHeight == 9221120237041090560L) {
                layoutParams.minMax.maxHeight = layoutParams.frame.height;
            }
        }
    }

    protected void resolvePreviousSibling(FlexContainer context, View child, LayoutParams params, View priorChild, long baseValue) {
        onArrangeChild(context, params, priorChild, baseValue);
        onPositionChild(context, params, priorChild, baseValue);
    }

    protected void onArrangeChild(FlexContainer context, LayoutParams params, View priorChild, long baseValue){}

    protected void onPositionChild(FlexContainer context, LayoutParams params, View priorChild, long baseValue){}

    /**
     * A nested FlexLayout uses its own base value, and a FlexGroup uses the base value of its
     * first child, which is cast to FlexLayout; every other child uses the container's base value.
     */
    public static long getSpan(FlexContainer context, View child) {
        long span = context.getBaseValue();
        if (child instanceof FlexLayout) {
            span = ((FlexLayout)child).getBaseValue();
        } else if (child instanceof FlexGroup) {
            FlexLayout container = (FlexLayout)((FlexGroup)child).getChildAt(0);
            span = container.getBaseValue();
        }
        return span;
    }

    public final void layoutScrolledItem(FlexLayoutManager flexLayoutManager, RecyclerView.Recycler recycler, Rect mContentArea, SparseArray mChildFrames, int pos, ArrayList<Integer> pendingLayoutItems) {

        // A pending position is built from its item params and gets a view only once it scrolls
        // into the content area, at which point it is taken off the pending list. Any other
        // position is expected to already have an attached view from findViewByPosition.
        if (pendingLayoutItems.contains(pos)) {
            LayoutParams flexParams = (LayoutParams)flexLayoutManager.getLayoutParamsAt(pos);
            flexParams.frame = new FlexLayout.Frame2();
            long baseValue =flexLayoutManager.getItemSize(pos);
            resolveDimensions(flexLayoutManager,null, flexParams, baseValue);
            resolvePreviousSibling(flexLayoutManager, null, flexParams, null, baseValue);
            int itemWidth = MeasureSpec.getSize(flexParams.frame.width);
            int itemHeight = MeasureSpec.getSize(flexParams.frame.height);
            int dx = -flexLayoutManager.getScrollX();
            int dy = -flexLayoutManager.getScrollY();
            Rect childFrame = new Rect(flexParams.frame.left, flexParams.frame.top, (flexParams.frame.left + itemWidth),
                (flexParams.frame.top + itemHeight));
            Rect childFrame2 = new Rect();
            childFrame2.left = childFrame.left + dx;
            childFrame2.right = childFrame.right + dx;
            childFrame2.top = childFrame.top + dy;
            childFrame2.bottom = childFrame.bottom + dy;

            mChildFrames.put(pos, childFrame2);

            if (childFrame2.intersects(mContentArea.left, mContentArea.top, mContentArea.right, mContentArea.bottom)) {
                View view = recycler.getViewForPosition(pos);
                LayoutParams params = (LayoutParams)((FlexLayout)view).getFlexParams();

                addAndMeasure(flexLayoutManager, view, params, baseValue);
                resolvePreviousSibling(flexLayoutManager, view, params, null, baseValue);
                layoutView(flexLayoutManager, view, params, childFrame2);
                // The removal goes by index, because remove(Integer) would also compile, but
                // passing an int chooses remove(int index).
                int idx = pendingLayoutItems.indexOf(pos);
                pendingLayoutItems.remove(idx);
                ((FlexScrollLayoutManager) (Object) flexLayoutManager).scrollPending = true;
            }

        } else {
            View child = flexLayoutManager.findViewByPosition(pos);
            LayoutParams flexParams = (LayoutParams)((FlexLayout)child).getFlexParams();
            resolveDimensions(flexLayoutManager,child, flexParams, flexLayoutManager.getBaseValue());
            resolvePreviousSibling(flexLayoutManager, child, flexParams, null, flexLayoutManager.getBaseValue());
            int itemWidth = MeasureSpec.getSize(flexParams.frame.width);
            int itemHeight = MeasureSpec.getSize(flexParams.frame.height);
            Rect childFrame = new Rect(flexParams.frame.left, flexParams.frame.top, (flexParams.frame.left + itemWidth),
                (flexParams.frame.top + itemHeight));
            int dx = -flexLayoutManager.getScrollX();
            int dy = -flexLayoutManager.getScrollY();
            Rect childFrame2 = new Rect();
            childFrame2.left = childFrame.left + dx;
            childFrame2.right = childFrame.right + dx;
            childFrame2.top = childFrame.top + dy;
            childFrame2.bottom = childFrame.bottom + dy;

            mChildFrames.put(pos, childFrame2);
            child.forceLayout();
            // The maximum sizes are passed directly as measure specs, so they must already be
            // encoded as MeasureSpec values.
            child.measure(flexLayoutManager.getMaxWidth(), flexLayoutManager.getMaxHeight());
            flexLayoutManager.layoutDecorated(child, childFrame2.left, childFrame2.top,
                childFrame2.right, childFrame2.bottom);
        }
    }

    /**
     * Iterates visible child Views, positioning each relative to the previous one.
     */
    public final void positionChildren(FlexLayout context) {
        final int childCount = context.getChildCount();
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getMaxWidth()));
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            long baseValue = getSpan(context, child);
            onRepositionChild(context, params, prior);
            // This check is the inverse of the one in layoutChildren: here, children are removed
            // only when the container keeps them attached.
            if (((FlexLayout)context).isKeepAttached()) {
                ((FlexLayout) context).removeFromLayout(child);
            }
            prior = child;
        }
    }

    protected void onRepositionChild(FlexContainer context, LayoutParams params, View priorChild){}


    /**
     * Iterates visible child Views, arranging each relative to the previous one.
     */
    public void arrangeChildren(FlexLayout context) {
        final int childCount = context.getChildCount();
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getMaxWidth()));
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            long baseValue = getSpan(context, child);
            onRearrangeChild(context, params, prior);
            if (((FlexLayout)context).isKeepAttached()) {
                ((FlexLayout) context).removeFromLayout(child);
            }
            prior = child;
        }
    }

    protected void onRearrangeChild(FlexContainer context, LayoutParams params, View priorChild){}

}
