/*
 * Sizes and places each child by absolute constraints inside the container's inner area. The size
 * methods run only when no explicit width or height is set. They derive a size from a pair of
 * constraints and store it in the child's frame as an EXACTLY measure spec. The position methods
 * pick one anchor per axis, in the order centre, leading edge, trailing edge, and write frame.x or
 * frame.y. resolvePreviousSibling lets the base engine run first, then copies the frame as it
 * stands into the resolved record as edge distances and centre points.
 */
package app.animation;

import android.view.View;

public final class FreeFormLayoutStrategy extends FlexLayoutEngine {

    /**
     * Width is derived only when width is not set. centerX and left give twice their gap:
     * centerX 100 and left 40 give 120. centerX and right work the same way from the right edge.
     * left and right give the span between them. Any negative result is clamped to 0.
     */
    @Override
    protected final void onResolveWidth(LayoutContainer context, FlexNativeView.FlexLayoutParams params, long baseValue) {
        // An explicit width makes this a no-op, so frame.width keeps whatever value it already
        // had.
        if(params.width != FlexNativeView.FlexUnits.NOT_SET) {
            return;
        }
        // When only one horizontal constraint is set, for example left alone, no branch below
        // writes frame.width.
        int totalWidth = 0;
        // centerX takes priority. The left-plus-right case is reached only when centerX is unset,
        // even if left and right are both set.
        if(params.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(params.centerX, baseValue, context.getInnerWidth());
            if(params.left != FlexNativeView.FlexUnits.NOT_SET) {
                totalWidth -= (int) FlexNativeView.FlexUnits.resolve(params.left, baseValue, context.getInnerWidth());
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                params.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            } else if(params.right != FlexNativeView.FlexUnits.NOT_SET) {
                // Example: inner width 300, right 40, centerX 200 gives 300 - 40 - 200 = 60,
                // doubled to 120.
                totalWidth = context.getInnerWidth() - (int) FlexNativeView.FlexUnits.resolve(params.right, baseValue, context.getInnerWidth()) - totalWidth;
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                params.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        } else if(params.left != FlexNativeView.FlexUnits.NOT_SET) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(params.left, baseValue, context.getInnerWidth());
            if(params.right != FlexNativeView.FlexUnits.NOT_SET) {
                // Example: inner width 300, left 40, right 60 gives 300 - 60 - 40 = 200.
                totalWidth = context.getInnerWidth() - (int) FlexNativeView.FlexUnits.resolve(params.right, baseValue, context.getInnerWidth()) - totalWidth;
                // Not doubled: the width is the plain gap between left and right.
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                params.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Applies the same rules as onResolveWidth vertically, using centerY, top and bottom against
     * the inner height. For example, centerY 100 and top 40 give 120.
     */
    @Override
    protected final void onResolveHeight(LayoutContainer context, FlexNativeView.FlexLayoutParams params, long baseValue) {
        if(params.height != FlexNativeView.FlexUnits.NOT_SET) {
            return;
        }
        int totalHeight = 0;
        if(params.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(params.centerY, baseValue, context.getInnerHeight());
            if(params.top != FlexNativeView.FlexUnits.NOT_SET) {
                totalHeight -= (int) FlexNativeView.FlexUnits.resolve(params.top, baseValue, context.getInnerHeight());
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                params.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            } else if(params.bottom != FlexNativeView.FlexUnits.NOT_SET) {
                // Example: inner height 500, bottom 50, centerY 400 gives 500 - 50 - 400 = 50,
                // doubled to 100.
                totalHeight = context.getInnerHeight() - (int) FlexNativeView.FlexUnits.resolve(params.bottom, baseValue, context.getInnerHeight()) - totalHeight;
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                params.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        } else if(params.top != FlexNativeView.FlexUnits.NOT_SET) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(params.top, baseValue, context.getInnerHeight());
            if(params.bottom != FlexNativeView.FlexUnits.NOT_SET) {
                totalHeight = context.getInnerHeight() - (int) FlexNativeView.FlexUnits.resolve(params.bottom, baseValue, context.getInnerHeight()) - totalHeight;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                params.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Anchor order is centerX, then left, then right. If none is set, frame.x is left unchanged.
     * Centring uses integer halving: centre 150 with width 101 gives x 100.
     */
    @Override
    protected final void positionX(LayoutContainer context, FlexNativeView.FlexLayoutParams params, View priorChild, long baseValue) {
        if(params.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.x = (int) (FlexNativeView.FlexUnits.resolve(params.centerX, baseValue,
                            context.getInnerWidth()) - params.frame.width / 2);
        } else if(params.left != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.x = (int) FlexNativeView.FlexUnits.resolve(params.left, baseValue,
                    context.getInnerWidth());
        } else if(params.right != FlexNativeView.FlexUnits.NOT_SET) {
            // Example: inner width 300, right 40, width 100 gives x = 300 - 40 - 100 = 160.
            params.frame.x = (int) (context.getInnerWidth() - FlexNativeView.FlexUnits.resolve(params.right, baseValue,
                            context.getInnerWidth()) - params.frame.width);
        }
    }

    /**
     * Vertical counterpart of positionX: centerY wins over top, and top wins over bottom. If none
     * is set, frame.y is left unchanged.
     */
    @Override
    protected final void positionY(LayoutContainer context, FlexNativeView.FlexLayoutParams params, View priorChild, long baseValue) {
        if(params.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.y =(int) (FlexNativeView.FlexUnits.resolve(params.centerY, baseValue,
                            context.getInnerHeight()) - params.frame.height / 2);
        } else if(params.top != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.y =(int) FlexNativeView.FlexUnits.resolve(params.top, baseValue,
                    context.getInnerHeight());
        } else if(params.bottom != FlexNativeView.FlexUnits.NOT_SET) {
            // Example: inner height 500, bottom 50, height 100 gives y = 350.
            params.frame.y =(int) (context.getInnerHeight() - FlexNativeView.FlexUnits.resolve(params.bottom, baseValue,
                            context.getInnerHeight()) - params.frame.height);
        }
    }


    @Override
    protected final void resolvePreviousSibling(LayoutContainer context, View parentView, FlexNativeView.FlexLayoutParams params, View priorChild,
            long baseValue) {
		// The base step runs before the copy below, so the resolved values reflect the frame after
		// it.
		super.resolvePreviousSibling(context, parentView, params, priorChild, baseValue);
        if(params.resolved == null) {
            return;
        }
        params.resolved.left = params.frame.x;
        params.resolved.top = params.frame.y;
        // Right is the distance from the child's right edge to the inner right edge. Example:
        // inner width 300, x 160, width 100 gives 40, which matches a right constraint of 40.
        params.resolved.right = context.getInnerWidth() - (params.frame.x + params.frame.width);
        params.resolved.bottom = context.getInnerHeight() - (params.frame.y + params.frame.height);
        // Odd sizes round the centre down: x 10 with width 25 gives centerX 22.
        params.resolved.centerX = params.frame.x + params.frame.width / 2;
        params.resolved.centerY = params.frame.y + params.frame.height / 2;
    }
}
