/*
 * Places children one after another along a horizontal line, while each child's vertical position
 * uses absolute anchors. positionX turns left or centerX, and right, into the frame's left and
 * right margins. It then sets x past the previous sibling's right edge and trailing margin.
 * onRearrangeChild replaces this with right-to-left placement starting at the inner right edge.
 * resolvePreviousSibling runs the base step before copying the frame into the resolved record.
 */
package app.animation;

import android.view.View;

public final class HorizontalFlowLayoutStrategy extends FlexLayoutEngine {

	@Override
	protected final void positionX(LayoutContainer context, FlexNativeView.FlexLayoutParams params, View priorChild, long baseValue) {
        // centerX wins over left. Either becomes the left margin, with centerX less half the
        // width. Example: centre 150 and width 100 give margin 100.
        if(params.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.marginLeft = (int)(FlexNativeView.FlexUnits.resolve(params.centerX, baseValue,
                            context.getInnerWidth()) - params.frame.width / 2);
        } else if(params.left != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.marginLeft =(int) FlexNativeView.FlexUnits.resolve(params.left, baseValue,
                    context.getInnerWidth());
        }
        // Right is checked on its own, so it can be combined with left or centerX. It becomes the
        // trailing gap that the next sibling skips past.
        if(params.right != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.marginRight = (int) FlexNativeView.FlexUnits.resolve(params.right, baseValue,
                    context.getInnerWidth());
        }
        if(priorChild != null) {
            FlexNativeView.FlexLayoutParams previousViewLayoutParams = (FlexNativeView.FlexLayoutParams)priorChild.getLayoutParams();
            if(previousViewLayoutParams != null && previousViewLayoutParams.frame != null) {
                // Example: previous x 10, width 100, marginRight 5 adds 115. With this child's
                // marginLeft 8 and a starting x of 0, x ends at 123.
                params.frame.x += previousViewLayoutParams.frame.x + previousViewLayoutParams.frame.width + previousViewLayoutParams.frame.marginRight;
            }
            // Both branches add the left margin; with no previous sibling, x grows from whatever
            // value it already had.
            params.frame.x += params.frame.marginLeft;
        } else {
            params.frame.x += params.frame.marginLeft;
        }
	}
	
	@Override
	protected final void positionY(LayoutContainer context, FlexNativeView.FlexLayoutParams params, View priorChild, long baseValue) {
        // Anchor order is centerY, then top, then bottom. If none is set, frame.y is left
        // unchanged.
        if(params.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.y =(int) (FlexNativeView.FlexUnits.resolve(params.centerY, baseValue,
                        context.getInnerHeight()) - params.frame.height / 2);
        } else if(params.top != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.y = (int) FlexNativeView.FlexUnits.resolve(params.top, baseValue,
                    context.getInnerHeight());
        } else if(params.bottom != FlexNativeView.FlexUnits.NOT_SET) {
            params.frame.y = (int) (context.getInnerHeight() - FlexNativeView.FlexUnits.resolve(params.bottom, baseValue,
                            context.getInnerHeight()) - params.frame.height);
        }
	}
	
	@Override
	protected final void resolvePreviousSibling(LayoutContainer context, View parentView, FlexNativeView.FlexLayoutParams params, View priorChild, long baseValue) {
		super.resolvePreviousSibling(context, parentView, params, priorChild, baseValue);
        if(params.resolved == null) {
            return;
        }
        // The horizontal entries record margins, not absolute positions, because in this layout x
        // depends on the siblings before it.
        params.resolved.left = params.frame.marginLeft;
        params.resolved.top = params.frame.y;
        params.resolved.right = params.frame.marginRight;
        params.resolved.bottom = context.getInnerHeight() - (params.frame.y + params.frame.height);
        params.resolved.centerX = params.frame.marginLeft + params.frame.width / 2;
        params.resolved.centerY = params.frame.y + params.frame.height / 2;		
	}
	
	@Override
	protected final void onRearrangeChild(LayoutContainer context, FlexNativeView.FlexLayoutParams params, View priorChild) {
        if(priorChild != null) {
            FlexNativeView.FlexLayoutParams previousViewLayoutParams = (FlexNativeView.FlexLayoutParams)priorChild.getLayoutParams();
            if(previousViewLayoutParams != null && previousViewLayoutParams.frame != null) {
                // Takes the previous child's slot start, its x less its own left margin, then
                // steps left by this child's width and right margin. Example: slot start 290,
                // width 50, marginRight 10 gives 230.
                params.frame.x = previousViewLayoutParams.frame.x - previousViewLayoutParams.frame.marginLeft;
            }
            params.frame.x -= params.frame.width + params.frame.marginRight;
        } else {
            // Example: inner right 400, width 100, marginRight 10 puts the first child at x 290.
            params.frame.x = context.getInnerRight() - (params.frame.width + params.frame.marginRight);
        }
	}

}
