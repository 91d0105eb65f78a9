/*
 * Sizes and positions the children of flex containers, both for plain children of a FlexNativeView
 * and for RecyclerView items driven by a FlexLayoutManager. For each child, the declared width and
 * height are turned into MeasureSpec values in the frame on its FlexLayoutParams. Min/max bounds
 * and measured content then adjust those values, and the two values from the container's
 * getChildBounds replace them. Finally the positionX/positionY hooks, which subclasses override,
 * place the child. The frame is shared scratch state, usually reset to a new ChildFrame before
 * resolving. For lists, placeItem and layoutScrolledItem record scroll-shifted frames and attach
 * views only for frames that intersect the visible rect, queuing the other positions in
 * pendingLayoutItems.
 */
package app.animation;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.FrameLayout;

import com.solvavo.api.ui.ResizableView;

import java.util.ArrayList;

import app.animation.FlexNativeView.FlexLayoutParams;
import app.animation.FlexNativeView.FlexUnits;
import app.animation.FlexNativeView.ChildFrame;
import app.animation.FlexNativeView.MinMax;
import app.layout.MeasurableView;

/**
 * Shared measuring and positioning logic for flex containers; direction-specific subclasses
 * supply the positioning hooks. A dimension equal to 9221120237041090560L is not set.
 */
public class FlexLayoutEngine {


	/**
	 * Most recent strategy built by createForMode; being static, it is shared by every container
	 * and call site, and each successful createForMode call replaces it.
	 */
	private static FlexLayoutEngine sAlgorithm;

    /**
     * Builds a new strategy for each recognised direction and stores it before returning it. For
     * an unrecognised direction nothing is built, so the call returns whatever the static field
     * already held, which is null if no earlier call matched.
     */
    public static FlexLayoutEngine createForMode(int direction) {
        switch (direction) {
            case FlexNativeView.FREE_FORM:
                sAlgorithm = new FreeFormLayoutStrategy();
                break;
            case FlexNativeView.FLOW_HORIZONTAL:
                sAlgorithm = new HorizontalFlowLayoutStrategy();
                break;
            case FlexNativeView.FLOW_VERTICAL:
                sAlgorithm = new VerticalFlowLayoutStrategy();
                break;
            case FlexNativeView.RESPONSIVE_GRID:
                sAlgorithm = new ResponsiveGridLayoutStrategy();
                break;
            default:
                break;
        }

        return sAlgorithm;
	}

    /**
     * Iterates visible child Views and resolves their size and position.
     */
    public void layoutChildren(FlexNativeView context) {
        final int childCount = context.getChildCount();
        // Tracks the last visible child, so the positioning hooks receive the nearest preceding
        // non-GONE sibling, or null for the first visible child.
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);

            // A ResizableView without an explicit width is given the size part of the container's
            // inner width before any measuring, so its measured content wraps to that width.
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getInnerWidth()));
            }
            FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
            // A fresh ChildFrame drops the previous pass's values, which matters because
            // applyMinMaxConstraints treats a non-zero frame size as already resolved.
            flexParams.frame = new ChildFrame();
            long baseValue = getLayoutSpan(context, child);
            // Size is resolved before position, so positionX/positionY see the frame as
            // applyMeasuredSize left it.
            resolveChildSize(context, child, flexParams, baseValue);
            resolvePreviousSibling(context, child, flexParams, prior, baseValue);
            // Layout is requested here only when the container is not deferred; positionChildren
            // and arrangeChildren request it only when it is deferred.
            if (!context.isDeferredLayout()) {
                context.requestChildLayout(child);
            }
            prior = child;
        }

    }

    /**
     * Resolves one item with the manager's default unit as baseValue and no prior sibling, then
     * shifts the frame by the scroll offset. The frame is not reset first, so earlier frame values
     * feed the non-zero checks in applyMinMaxConstraints. Example: frame x 100, width 50, scrollX
     * 40 gives left 60 and right 110.
     */
    public final void layoutChild(FlexLayoutManager flexLayoutManager, View child, int scrollX, int scrollY) {
        FlexLayoutParams params = ((FlexNativeView)child).getFlexParams();
        resolveChildSize(flexLayoutManager, child, params, flexLayoutManager.getDefaultUnit());
        resolvePreviousSibling(flexLayoutManager, child, params, null, flexLayoutManager.getDefaultUnit());
        child.layout(
                params.frame.x-scrollX,
                params.frame.y-scrollY,
                (params.frame.x + params.frame.width)-scrollX,
                (params.frame.y + params.frame.height)-scrollY
        );

    }

    /**
     * Unlike layoutChildren, this also gives the params a new MinMax, so the constraint and bounds
     * steps record their limits there. The prior sibling is the child directly before by index,
     * even if it is GONE, and the container must be a FlexNativeView because of the casts.
     */
    public final void prepareChild(LayoutContainer layoutManager, View child, FlexLayoutParams flexParams) {
        View prior = null;
        final int index = ((FlexNativeView) layoutManager).indexOfChild(child);
        if (index > 0) {
            prior = ((FlexNativeView) layoutManager).getChildAt(index - 1);
        }
        if (child.getVisibility() != View.GONE) {
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(layoutManager.getInnerWidth()));
            }
            flexParams.frame = new ChildFrame();
            flexParams.minMax = new MinMax();
            long baseValue = getLayoutSpan(layoutManager, child);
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
        FlexLayoutParams flexParams = flexLayoutManager.getLayoutParamsAt(pos);
        flexParams.frame = new ChildFrame();
        // baseValue for a list item comes from the manager per position rather than from
        // getLayoutSpan, because there may be no view yet.
        long baseValue = flexLayoutManager.getItemSize(pos);
        // When isRemeasured is true for this position, the default height fallback below is
        // skipped, and the item's view may be fetched and measured before the visibility check.
        boolean constrained = flexLayoutManager.isRemeasured(pos);
        // With no view yet, only declared sizes and the subclass hooks run; nothing is measured.
        resolveDimensions(flexLayoutManager, null, flexParams, baseValue);
        // With neither a declared nor a resolved width, the named default size is written into the
        // params and resolved again; the params object belongs to the manager, so the default
        // stays for later passes.
        if (flexParams.width == FlexUnits.NOT_SET && flexParams.frame.width == 0) {
            flexParams.width =  FlexUnits.getDefaultSize("FlexContainerWidth");
            resolveWidth(flexLayoutManager, flexParams, baseValue);
        }
        if (flexParams.height == FlexUnits.NOT_SET && flexParams.frame.height == 0 && !constrained) {
            flexParams.height =  FlexUnits.getDefaultSize("FlexContainerHeight");
            resolveHeight(flexLayoutManager, flexParams, baseValue);
        }
        // Strips the MeasureSpec mode bits so the frame holds plain pixels for the Rect below; an
        // EXACTLY spec of 300 becomes 300.
        flexParams.frame.width = MeasureSpec.getSize(flexParams.frame.width);
        flexParams.frame.height = MeasureSpec.getSize(flexParams.frame.height);
        resolvePreviousSibling(flexLayoutManager, null, flexParams, null, baseValue);

        // A remeasured item with no height can only get one by measuring its view, so the view is
        // fetched, given the resolved width, added, measured and positioned. The removed flag
        // marks that the view is already attached.
        if (constrained && (flexParams.height == FlexUnits.NOT_SET && flexParams.frame.height == 0)) {
            child = recycler.getViewForPosition(pos);
            int widthSize = flexParams.frame.width;
            // From here on, the view's own params and frame are used instead of the manager's.
            flexParams = ((FlexNativeView)child).getFlexParams();
            if(widthSize != 0)
                flexParams.width = FlexUnits.parse(widthSize+"px");

            addAndMeasure(flexLayoutManager, child, flexParams, baseValue);
            resolvePreviousSibling(flexLayoutManager, child, flexParams, null, baseValue);
            removed = true;
        }

        // Frames are recorded in screen coordinates by subtracting the current scroll.
        int dx = -flexLayoutManager.getScrollX();
        int dy = -flexLayoutManager.getScrollY();
        Rect childFrame = new Rect(flexParams.frame.x, flexParams.frame.y, (flexParams.frame.x + flexParams.frame.width), (flexParams.frame.y + flexParams.frame.height));
        // The content extent is tracked before the scroll shift, so it does not depend on the
        // scroll position. Example: right 500 with scrollX 200 raises the bound to 500 while the
        // stored frame's right is 300.
        if (childFrame.right > mMaxBounds[0]) {
            mMaxBounds[0] = childFrame.right;
        }
        if (childFrame.bottom > mMaxBounds[1]) {
            mMaxBounds[1] = childFrame.bottom;
        }
        childFrame.left += dx;
        childFrame.right += dx;
        childFrame.top += dy;
        childFrame.bottom += dy;
        // The scroll-shifted rect is stored per position and later replaced by layoutScrolledItem.
        childFrames.put(pos, childFrame);

        // Only items whose rect meets the visible frame get a laid-out view; all others are queued
        // by position.
        if (childFrame.intersects(parentFrame.left, parentFrame.top, parentFrame.right, parentFrame.bottom)) {
            // If the view was not fetched earlier, it is fetched now, and both resolved sizes are
            // carried into its params as pixels before measuring.
            if (!removed) {
                child = recycler.getViewForPosition(pos);
                int widthSize = flexParams.frame.width;
                int heightSize = flexParams.frame.height;
                flexParams = ((FlexNativeView)child).getFlexParams();
                if(widthSize != 0)
                    flexParams.width = FlexUnits.parse(widthSize+"px");
                if(heightSize != 0)
                    flexParams.height = FlexUnits.parse(heightSize+"px");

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

        // Returns the same array it was given, updated in place.
        return mMaxBounds;
    }

    /**
     * The view is added to the manager before the min/max step, which may call measure on it; the
     * container bounds are then applied. Declared sizes are not resolved again here, so callers
     * set width and height on the params first.
     */
    public final void addAndMeasure(FlexLayoutManager layoutManager, View child, FlexLayoutParams params, long baseValue) {
        if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
            ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(layoutManager.getInnerWidth()));
        }
        layoutManager.addView(child);
        applyMinMaxConstraints(layoutManager, child, params, baseValue);
        applyMeasuredSize(layoutManager, child, params);

    }

    /**
     * The rect is used as given, already shifted by scroll. The layout callback runs after the
     * view has its bounds and has been refreshed.
     */
    public static void layoutView(FlexLayoutManager flexLayoutManager, View child, FlexLayoutParams flexParams, Rect frame) {
        flexLayoutManager.layoutDecorated(child, frame.left, frame.top, frame.right, frame.bottom);
        flexLayoutManager.refreshView(child);
        if (flexParams.layoutCallback != null) {
            flexParams.layoutCallback.doLayout();
        }
    }


    /**
     * Resolves the size of a child, applying min/max constraints and the container's measurement.
     */
    protected final void resolveChildSize(LayoutContainer context, View child, FlexLayoutParams flexParams, long baseValue) {
        // Declared sizes first, then the subclass hooks, then the min/max clamp, and finally the
        // container's bounds, which replace the frame values.
        resolveWidth(context, flexParams, baseValue);
        resolveHeight(context, flexParams, baseValue);
        onResolveWidth(context, flexParams, baseValue);
        onResolveHeight(context, flexParams, baseValue);
        applyMinMaxConstraints(context, child, flexParams, baseValue);
        applyMeasuredSize(context, child, flexParams);
    }

    /**
     * Runs only the first four steps of resolveChildSize, with no measuring or container bounds;
     * list code uses it when no view exists.
     */
    private void resolveDimensions(FlexLayoutManager context, View child, FlexLayoutParams flexParams, long baseValue) {
        resolveWidth(context, flexParams, baseValue);
        resolveHeight(context, flexParams, baseValue);
        onResolveWidth(context, flexParams, baseValue);
        onResolveHeight(context, flexParams, baseValue);
    }

    /**
     * Acts only on an axis whose declared size is NOT_SET. It starts from the existing frame size,
     * or from a MeasurableView default. A min bound measures the view unconstrained when no size
     * is known and raises the size to the min. A max bound measures at most the max and lowers the
     * size to it. Example: natural 250, min 120, max 200 gives 250 after the min step and then 200
     * EXACTLY.
     */
    private void applyMinMaxConstraints(LayoutContainer context, View child, FlexLayoutParams flexParams, long baseValue) {
        int measuredWidth = 0;
        int candidate = 0;
        int measuredHeight = 0;
        if (flexParams.width == FlexUnits.NOT_SET) {
            if (flexParams.frame.width != 0) {
                // The frame already holds a MeasureSpec, so only its size part is taken.
                measuredWidth = MeasureSpec.getSize(flexParams.frame.width);
            } else if (child instanceof MeasurableView) {
                MeasurableView measurable = (MeasurableView)child;
                long w = measurable.getDefaultWidth();
                measuredWidth = (int) FlexUnits.resolve(w, baseValue, context.getInnerWidth());
            }
            if (flexParams.minWidth != FlexUnits.NOT_SET) {
                candidate = (int) FlexUnits.resolve(flexParams.minWidth, baseValue, context.getInnerWidth());
                // A child with no frame width that is not MeasurableView is measured unconstrained to
                // learn its natural width, and that width is then raised to at least the minimum.
                if (flexParams.frame.width == 0 && !(child instanceof MeasurableView)) {
                    int h = flexParams.frame.height != 0 ? flexParams.frame.height : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            h
                    );
                    measuredWidth = child.getMeasuredWidth();
                }
                measuredWidth = Math.max(measuredWidth, candidate);
                // The view's minimum is the resolved min itself, not the raised measured width.
                child.setMinimumWidth(candidate);
                if (flexParams.minMax != null) {
                    flexParams.minMax.minWidth = (long) candidate;
                }
                // Negative sizes are stored as 0. An EXACTLY spec is never 0, so after this step
                // the max step below reuses measuredWidth instead of measuring again.
                flexParams.frame.width = MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, MeasureSpec.EXACTLY);
            } else {
                // With no min bound, any minimum left on a reused view or in minMax is cleared.
                if (flexParams.minMax != null) {
                    flexParams.minMax.minWidth = 0;
                }
                child.setMinimumWidth(0);
            }
            if (flexParams.maxWidth != FlexUnits.NOT_SET) {
                candidate = (int) FlexUnits.resolve(flexParams.maxWidth, baseValue, context.getInnerWidth());
                // Reached with a zero frame only when no min bound was set, so at most one measure
                // call happens per axis.
                if (flexParams.frame.width == 0 && !(child instanceof MeasurableView)) {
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
            // For MeasurableView children the frame is always rewritten from measuredWidth, even when
            // neither a min nor a max bound is set.
            if (child instanceof MeasurableView) {
                flexParams.frame.width = MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, MeasureSpec.EXACTLY);
            }
        }

        // Same sequence as for width, using the inner height. The only extra source is content
        // measurement for expandable Flexible children.
        if (flexParams.height == FlexUnits.NOT_SET) {
            if (flexParams.frame.height != 0) {
                measuredHeight = MeasureSpec.getSize(flexParams.frame.height);
            } else {
                if (child instanceof MeasurableView) {
                    MeasurableView measurable = (MeasurableView)child;
                    long h = measurable.getDefaultHeight();
                    measuredHeight = (int) FlexUnits.resolve(h, baseValue, context.getInnerHeight());
                }
                // Expandable Flexible children take their height from their content, overriding
                // any value taken from MeasurableView.
                if (child instanceof Flexible && ((Flexible)child).isExpandable()) {
                    // The current measuredHeight is passed as the fallback, which
                    // measureContentHeight returns when a nested child's size depends on the
                    // parent.
                    measuredHeight = measureContentHeight(child, measuredHeight);
                }
            }
            if (flexParams.minHeight != FlexUnits.NOT_SET) {
                candidate = (int) FlexUnits.resolve(flexParams.minHeight, baseValue, context.getInnerHeight());
                // The resolved width spec, if any, is kept while measuring, so wrapped content
                // reports a height for that width.
                if (flexParams.frame.height == 0 && !(child instanceof MeasurableView)) {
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
            if (flexParams.maxHeight != FlexUnits.NOT_SET) {
                candidate = (int) FlexUnits.resolve(flexParams.maxHeight, baseValue, context.getInnerHeight());
                if (flexParams.frame.height == 0 && !(child instanceof MeasurableView)) {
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
            if (child instanceof MeasurableView) {
                flexParams.frame.height = MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Resolves size and position of a child within a nested container, using the previous
     * child as sibling.
     */
    private void prepareAndResolve(LayoutContainer context, View child, FlexLayoutParams params, long baseValue) {
        // Same steps as resolveChildSize, plus the ResizableView width constraint, followed by
        // positioning against the child directly before it by index, whether or not that child is
        // visible. The container must be a FlexNativeView.
        if(child instanceof ResizableView && !((ResizableView)child).isWidthSet()) {
            ((ResizableView)child).setWidthConstraint(MeasureSpec.getSize(context.getInnerWidth()));
        }
        resolveWidth(context, params, baseValue);
        resolveHeight(context, params, baseValue);
        onResolveWidth(context, params, baseValue);
        onResolveHeight(context, params, baseValue);
        applyMinMaxConstraints(context, child, params, baseValue);
        applyMeasuredSize(context, child, params);
        View prior = null;
        int index = ((FlexNativeView) context).indexOfChild(child);
        if (index > 0) {
            prior = ((FlexNativeView) context).getChildAt(index-1);
        }

        resolvePreviousSibling(context, child, params, prior, baseValue);
    }

    /**
     * A nested container in RESPONSIVE_GRID direction is handed to a new grid strategy. Any other
     * container resolves each visible child with a strategy for its direction and combines their
     * outer heights: the largest height for direction 1 or 2, the sum for direction 3, and 0
     * otherwise. Example: heights 40 and 60 give 60 for direction 1 and 100 for direction 3. A
     * non-container is measured with unbounded height.
     */
    public final int measureContentHeight(View child, final int baseHeight) {
        int measuredHeight = 0;
        if (child instanceof LayoutContainer) {
            // The check requires the child to be both a LayoutContainer and a FlexNativeView.
            if (((FlexNativeView) child).getDirection() == FlexNativeView.RESPONSIVE_GRID) {
                // createForMode also replaces the shared static strategy, here and in the loop
                // below.
                ResponsiveGridLayoutStrategy algorithm = (ResponsiveGridLayoutStrategy)createForMode(FlexNativeView.RESPONSIVE_GRID);
                return algorithm.measureGridContentHeight(child, baseHeight);

            } else {
                final int childCount = ((LayoutContainer) child).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    int h = 0;
                    View subChild = ((LayoutContainer) child).getChildAt(i);
                    if (subChild.getVisibility() == View.GONE) {
                        continue;
                    } else {
                        long baseValue = getLayoutSpan((LayoutContainer) child, subChild);
                        FlexLayoutParams flexParams = (FlexLayoutParams) subChild.getLayoutParams();
                        // The first visible child whose vertical size depends on the parent ends
                        // the whole measurement, returning baseHeight unchanged.
                        if (!isFillSize(flexParams, baseValue)) {
                            flexParams.frame = new ChildFrame();
                            FlexLayoutEngine algorithm = createForMode(((FlexNativeView) child).getDirection());
                            algorithm.prepareAndResolve((LayoutContainer) child, subChild, flexParams, baseValue);
                            if (!((FlexNativeView)child).isDeferredLayout()) {
                                ((FlexNativeView)child).requestChildLayout(subChild);
                            }
                            // The outer height is the child's extent from the container's top,
                            // taken from its resolved frame and offsets.
                            h = measureOuterSize((LayoutContainer) child, subChild, baseValue);
                        } else {
                            return baseHeight;
                        }
                    }
                    switch (((FlexNativeView) child).getDirection()) {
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
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            int h = 0;
            // The frame's width spec is reused if resolved; otherwise width is unspecified.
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
     * maxHeight) uses unit UNIT_PERCENT, or has unit 0 while baseValue equals that same unit. Sizes
     * like these depend on the parent, so the content cannot determine them.
     */
    public static boolean isFillSize(FlexLayoutParams flexParams, long baseValue) {
        // Each field is checked in turn, and the first match returns true at once; false is
        // returned only when no field matches.
        boolean isFill = false;

        if(flexParams.top != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.top);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }
        if(flexParams.bottom != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.bottom);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }
        if(flexParams.marginBottom != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.marginBottom);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }

        if(flexParams.height != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.height);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }
        if(flexParams.minHeight != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.minHeight);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }
        if(flexParams.maxHeight != FlexUnits.NOT_SET) {
            long unit = FlexUnits.getUnit(flexParams.maxHeight);
            if(unit == FlexUnits.UNIT_PERCENT)
                return true;
            if (unit == 0 && baseValue == FlexUnits.UNIT_PERCENT) {
                return true;
            }
        }


        return isFill;
    }

    /**
     * Computes a child's vertical extent from its top, bottom and height values. With top and
     * height, the result is top plus half the height. With top and bottom, direction 1 gives
     * (t-b)*2+b, and directions 2 and 3 give top plus half the frame height. With top only, the
     * result is top plus half the frame height. With bottom, bottom plus height or frame height.
     * With height only, the resolved height; with none, the frame height. marginBottom is then
     * added. Example: top 100, height 40, marginBottom 10 gives 130.
     */
    private static int measureOuterSize(LayoutContainer layoutManager, View child, long baseValue) {
        int h = 0;
        FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();


        if (params.top != FlexUnits.NOT_SET) {
            if (params.height != FlexUnits.NOT_SET) {
                int hh = (int)FlexUnits.resolve(params.height, baseValue, layoutManager.getInnerHeight());
                h = (int) FlexUnits.resolve(params.top, baseValue, layoutManager.getInnerHeight()) + (hh / 2 );
            } else {
                if (params.bottom != FlexUnits.NOT_SET) {
                    int t = (int) FlexUnits.resolve(params.top, baseValue, layoutManager.getInnerHeight());
                    int b = (int) FlexUnits.resolve(params.bottom, baseValue, layoutManager.getInnerHeight());
                    switch (((FlexNativeView)layoutManager).getDirection()) {
                        case 1:
                        {
                            // Example: t 100 and b 30 give (70*2)+30 = 170.
                            h = ((t-b)*2) + b;
                        }
                        break;
                        case 2:
                        case 3:
                        {

                            // The frame height here is the value applyMeasuredSize stored from
                            // getChildBounds.
                            h = t + (params.frame.height / 2);
                        }
                        default:
                            break;

                    }
                } else {
                    h = (int) FlexUnits.resolve(params.top, baseValue, layoutManager.getInnerHeight()) + (params.frame.height / 2);
                }
            }

        } else if (params.bottom != FlexUnits.NOT_SET) {
            if (params.height != FlexUnits.NOT_SET) {
                h = (int) FlexUnits.resolve(params.bottom, baseValue, layoutManager.getInnerHeight()) + (int) FlexUnits.resolve(params.height, baseValue, layoutManager.getInnerHeight());
            } else {
                h = (int) FlexUnits.resolve(params.bottom, baseValue, layoutManager.getInnerHeight()) + params.frame.height;
            }
        } else if (params.height != FlexUnits.NOT_SET) {
            h = (int) FlexUnits.resolve(params.height, baseValue, layoutManager.getInnerHeight());
        } else {
            h = params.frame.height;
        }

        if (params.marginBottom != FlexUnits.NOT_SET) {
            h += (int) FlexUnits.resolve(params.marginBottom, baseValue, layoutManager.getInnerHeight());
        }

        return h;
    }

    /**
     * NOT_SET leaves the frame as it is, so later steps can measure. A width of -2L stores the
     * inner width as an UNSPECIFIED spec. Any other value is resolved against the inner width with
     * baseValue and stored EXACTLY, with negative results stored as 0. Example: a resolved 250
     * becomes EXACTLY 250.
     */
    protected void resolveWidth(LayoutContainer context, FlexLayoutParams params, long baseValue) {
        if (params.width == FlexUnits.NOT_SET || params.width == -2L) {
            if (params.width == -2L) {
                params.frame.width = MeasureSpec.makeMeasureSpec(context.getInnerWidth(), MeasureSpec.UNSPECIFIED);
            }
            return;
        }

        int wSize = (int) FlexUnits.resolve(params.width, baseValue, context.getInnerWidth());
        params.frame.width = MeasureSpec.makeMeasureSpec(wSize > 0 ? wSize : 0, MeasureSpec.EXACTLY);
    }

    /**
     * Called after both base resolutions, so a subclass can adjust the width with the height
     * already resolved.
     */
    protected void onResolveWidth(LayoutContainer context, FlexLayoutParams params, long baseValue) {
        // NOOP
    }
    /**
     * Being private and static, this cannot be overridden; subclasses change heights through
     * onResolveHeight instead.
     */
    private static void resolveHeight(LayoutContainer context, FlexLayoutParams params, long baseValue) {
        if (params.height == FlexUnits.NOT_SET || params.height == -2L) {
            if (params.height == -2L) {
                params.frame.height = MeasureSpec.makeMeasureSpec(context.getInnerHeight(), MeasureSpec.UNSPECIFIED);
            }
            return;
        }

        int hSize = (int) FlexUnits.resolve(params.height, baseValue, context.getInnerHeight());
        params.frame.height = MeasureSpec.makeMeasureSpec(hSize > 0 ? hSize : 0, MeasureSpec.EXACTLY);
    }

    protected void onResolveHeight(LayoutContainer context, FlexLayoutParams params, long baseValue) {
        // NOOP
    }

    /**
     * The container's bounds replace the frame's width and height outright. When minMax exists,
     * the final size is recorded, and it also becomes the recorded max on any axis without a
     * declared max.
     */
    private static void applyMeasuredSize(LayoutContainer context, View child, FlexLayoutParams layoutParams) {
        int[] size = context.getChildBounds(child, layoutParams);
        layoutParams.frame.width = size[0];
        layoutParams.frame.height = size[1];
        if (layoutParams.minMax != null) {
            layoutParams.minMax.width = layoutParams.frame.width;
            layoutParams.minMax.height = layoutParams.frame.height;
            if (layoutParams.maxWidth == FlexUnits.NOT_SET) {
                layoutParams.minMax.maxWidth = layoutParams.frame.width;
            }
            if (layoutParams.maxHeight == FlexUnits.NOT_SET) {
                layoutParams.minMax.maxHeight = layoutParams.frame.height;
            }
        }
    }

    /**
     * The child itself is not passed to the hooks; X is resolved before Y.
     */
    protected void resolvePreviousSibling(LayoutContainer context, View child, FlexLayoutParams params, View priorChild, long baseValue) {
        positionX(context, params, priorChild, baseValue);
        positionY(context, params, priorChild, baseValue);
    }

    /**
     * The base engine leaves positions unchanged; direction subclasses fill these in.
     */
    protected void positionX(LayoutContainer context, FlexLayoutParams params, View priorChild, long baseValue){}

    protected void positionY(LayoutContainer context, FlexLayoutParams params, View priorChild, long baseValue){}

    /**
     * A nested FlexNativeView uses its own base value, and a scroll wrapper uses the base value of its
     * first child, which is cast to FlexNativeView; every other child uses the container's base value.
     */
    public static long getLayoutSpan(LayoutContainer context, View child) {
        // Falls back to the container's own unit.
        long span = context.getDefaultUnit();
        if (child instanceof FlexNativeView) {
            span = ((FlexNativeView)child).getDefaultUnit();
        } else if (child instanceof FrameLayout && ((FrameLayout) child).getChildAt(0) instanceof FlexNativeView) {
            // A scrolling container's scroll view, which holds its FlexNativeView.
            FlexNativeView container = (FlexNativeView)((FrameLayout)child).getChildAt(0);
            span = container.getDefaultUnit();
        }
        return span;
    }

    /**
     * A queued position gets its frame recomputed, without the default-size fallback of placeItem,
     * and stored shifted by scroll; its view is built only once that frame meets the content area.
     * A position that is not queued is expected to have an attached view, which is resized to its
     * declared sizes and moved.
     */
    public final void layoutScrolledItem(FlexLayoutManager flexLayoutManager, RecyclerView.Recycler recycler, Rect mContentArea, SparseArray mChildFrames, int pos, ArrayList<Integer> pendingLayoutItems) {

        if (pendingLayoutItems.contains(pos)) {
            FlexLayoutParams flexParams = flexLayoutManager.getLayoutParamsAt(pos);
            flexParams.frame = new ChildFrame();
            long baseValue =flexLayoutManager.getItemSize(pos);
            resolveDimensions(flexLayoutManager,null, flexParams, baseValue);
            resolvePreviousSibling(flexLayoutManager, null, flexParams, null, baseValue);
            int itemWidth = MeasureSpec.getSize(flexParams.frame.width);
            int itemHeight = MeasureSpec.getSize(flexParams.frame.height);
            int dx = -flexLayoutManager.getScrollX();
            int dy = -flexLayoutManager.getScrollY();
            Rect childFrame = new Rect(flexParams.frame.x, flexParams.frame.y, (flexParams.frame.x + itemWidth),
                (flexParams.frame.y + itemHeight));
            Rect scrolledFrame = new Rect();
            scrolledFrame.left = childFrame.left + dx;
            scrolledFrame.right = childFrame.right + dx;
            scrolledFrame.top = childFrame.top + dy;
            scrolledFrame.bottom = childFrame.bottom + dy;

            mChildFrames.put(pos, scrolledFrame);

            if (scrolledFrame.intersects(mContentArea.left, mContentArea.top, mContentArea.right, mContentArea.bottom)) {
                View view = recycler.getViewForPosition(pos);
                FlexLayoutParams params = ((FlexNativeView)view).getFlexParams();

                addAndMeasure(flexLayoutManager, view, params, baseValue);
                resolvePreviousSibling(flexLayoutManager, view, params, null, baseValue);
                layoutView(flexLayoutManager, view, params, scrolledFrame);
                // The index is looked up first because remove with an int argument removes by
                // index; passing pos directly would remove the wrong entry.
                int idx = pendingLayoutItems.indexOf(pos);
                pendingLayoutItems.remove(idx);
                // Flags the manager that a queued item was laid out during this scroll.
                flexLayoutManager.scrollPending = true;
            }

        } else {
            // The found view is cast at once, so this path requires the view to be attached and to
            // be a FlexNativeView.
            View child = flexLayoutManager.findViewByPosition(pos);
            FlexLayoutParams flexParams = ((FlexNativeView)child).getFlexParams();
            long baseValue = flexLayoutManager.getItemSize(pos);
            resolveDimensions(flexLayoutManager,child, flexParams, baseValue);
            resolvePreviousSibling(flexLayoutManager, child, flexParams, null, baseValue);
            int itemWidth = MeasureSpec.getSize(flexParams.frame.width);
            int itemHeight = MeasureSpec.getSize(flexParams.frame.height);
            Rect childFrame = new Rect(flexParams.frame.x, flexParams.frame.y, (flexParams.frame.x + itemWidth),
                (flexParams.frame.y + itemHeight));
            int dx = -flexLayoutManager.getScrollX();
            int dy = -flexLayoutManager.getScrollY();
            Rect scrolledFrame = new Rect();
            scrolledFrame.left = childFrame.left + dx;
            scrolledFrame.right = childFrame.right + dx;
            scrolledFrame.top = childFrame.top + dy;
            scrolledFrame.bottom = childFrame.bottom + dy;

            mChildFrames.put(pos, scrolledFrame);
            // Forcing layout makes the exact measure below take effect even when the specs look
            // unchanged. Unlike layoutView, no refresh or layout callback follows.
            child.forceLayout();
            // Example: frame y 900, height 100 and scrollY 600 place the view from top 300 to
            // bottom 400.
            child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            flexLayoutManager.layoutDecorated(child, scrolledFrame.left, scrolledFrame.top,
                scrolledFrame.right, scrolledFrame.bottom);
        }
    }

    /**
     * Iterates visible child Views, positioning each relative to the previous one.
     */
    public final void positionChildren(FlexNativeView context) {
        // Runs only the repositioning hook for each visible child with its prior visible sibling;
        // no sizes are resolved. Layout is requested only when the container is deferred.
        final int childCount = context.getChildCount();
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getInnerWidth()));
            }
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            long baseValue = getLayoutSpan(context, child);
            onRepositionChild(context, params, prior);
            if (context.isDeferredLayout()) {
                context.requestChildLayout(child);
            }
            prior = child;
        }
    }

    /**
     * No-op by default, so the base engine does not move children here.
     */
    protected void onRepositionChild(LayoutContainer context, FlexLayoutParams params, View priorChild){}


    /**
     * Iterates visible child Views, arranging each relative to the previous one.
     */
    public void arrangeChildren(FlexNativeView context) {
        // Same loop as positionChildren, but each visible child goes through onRearrangeChild.
        final int childCount = context.getChildCount();
        View prior = null;
        for (int i = 0; i < childCount; i++) {
            if (context.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }
            View child = context.getChildAt(i);
            if (child instanceof ResizableView && !((ResizableView) child).isWidthSet()) {
                ((ResizableView) child).setWidthConstraint(MeasureSpec.getSize(context.getInnerWidth()));
            }
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            long baseValue = getLayoutSpan(context, child);
            onRearrangeChild(context, params, prior);
            if (context.isDeferredLayout()) {
                context.requestChildLayout(child);
            }
            prior = child;
        }
    }

    /**
     * No-op by default; subclasses that rearrange children override it.
     */
    protected void onRearrangeChild(LayoutContainer context, FlexLayoutParams params, View priorChild){}

}
