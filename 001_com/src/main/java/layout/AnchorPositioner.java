/*
 * Positions a child's margins box from anchor values, which are resolved against the container's
 * width or height at a given frame time. Horizontal placement takes the first set anchor among
 * centre, left and right. Vertical placement sets the top and bottom margins and then stacks the
 * box below the target view. The resolved box is written back into the request's anchor record
 * after the base class's save step. A reverse pass stacks boxes upward from the previous view, or
 * from the container bottom when there is none.
 */
package layout;

import android.view.View;

public final class AnchorPositioner extends LayoutRule {
    @Override
    protected final void placeHorizontal(LayoutContainer container, LayoutEngine.LayoutParams request, View targetView,
            long frameTime) {
        // An anchor equal to the fixed sentinel counts as unset. Centre X wins over left, and left
        // wins over right. For example, with a container width of 400, a centre resolving to 200
        // and a box width of 100, x becomes 150.
        if (request.anchorCenterX != 9221120237041090560L) {
            request.margins.x = (int) (LayoutEngine.Interpolator.interpolate(request.anchorCenterX, frameTime, container.getWidth()) - request.margins.width / 2);
        } else if (request.anchorLeft != 9221120237041090560L) {
            request.margins.x=(int) LayoutEngine.Interpolator.interpolate(request.anchorLeft, frameTime, container.getWidth());
        } else if (request.anchorRight != 9221120237041090560L) {
            // The right anchor is a distance from the container's right edge. With a width of 400,
            // a right anchor of 20 and a box width of 100, x becomes 280.
            request.margins.x=(int) (container.getWidth() - LayoutEngine.Interpolator.interpolate(request.anchorRight, frameTime, container.getWidth()) - request.margins.width);
        }
    }

    @Override
    protected final void placeVertical(LayoutContainer container, LayoutEngine.LayoutParams request, View targetView,
            long frameTime) {
        if (request.anchorCenterY != 9221120237041090560L) {
            request.margins.topMargin = (int) (LayoutEngine.Interpolator.interpolate(request.anchorCenterY, frameTime, container.getHeight()) - request.margins.height / 2);
        } else if (request.anchorTop != 9221120237041090560L) {
            request.margins.topMargin = (int) LayoutEngine.Interpolator.interpolate(request.anchorTop, frameTime, container.getHeight());
        }
        // The bottom anchor is checked separately, so it can be set together with a top or centre
        // anchor; it only fills bottomMargin.
        if (request.anchorBottom != 9221120237041090560L) {
            request.margins.bottomMargin = (int) LayoutEngine.Interpolator.interpolate(request.anchorBottom, frameTime, container.getHeight());
        }
        // y is added to rather than assigned, so whatever y already holds carries through. With a
        // target view, the box sits under that view's box, past its bottom margin, and then its
        // own top margin is added.
        if (targetView != null) {
            LayoutEngine.LayoutParams prevParams = (LayoutEngine.LayoutParams) targetView.getLayoutParams();
            if(prevParams != null && prevParams.margins != null ) {
                request.margins.y += prevParams.margins.y + prevParams.margins.height + prevParams.margins.bottomMargin;
            }
            request.margins.y += request.margins.topMargin;
        }else {
            request.margins.y += request.margins.topMargin;
        }       
    }

    @Override
    protected final void saveAnchorState(LayoutContainer container, View targetView, LayoutEngine.LayoutParams request,
            View prevView, long frameTime) {
        super.saveAnchorState(container, targetView, request, prevView, frameTime);
        // The anchor record is optional. anchorRight is stored as the distance from the right
        // edge, which matches how placeHorizontal reads it.
        if(request.anchor!=null) {
            request.anchor.anchorLeft = request.margins.x;
            request.anchor.anchorTop = request.margins.topMargin;
            request.anchor.anchorRight = container.getWidth() - (request.margins.x + request.margins.width);
            request.anchor.anchorBottom = request.margins.bottomMargin;
            request.anchor.anchorCenterX = request.margins.x + request.margins.width / 2;
            request.anchor.anchorCenterY = request.margins.topMargin + request.margins.height / 2;
        }
    }
    
    @Override
    protected final void positionVerticalReverse(LayoutContainer container, LayoutEngine.LayoutParams request,
            View prevView) {
        if (prevView != null) {
            LayoutEngine.LayoutParams prevParams = (LayoutEngine.LayoutParams) prevView.getLayoutParams();
            if(prevParams != null && prevParams.margins != null ) {
                // The box starts above the previous box's top margin and then moves up by its own
                // height and bottom margin. For example, a previous y of 500 with a top margin of
                // 10, and a height of 100 with a bottom margin of 20, gives 370.
                request.margins.y = prevParams.margins.y - prevParams.margins.topMargin;
            }
            request.margins.y -= request.margins.height + request.margins.bottomMargin;
        } else {
            // With no previous view, the box's bottom margin is aligned to the container's bottom
            // edge.
            request.margins.y = container.getHeight() - (request.margins.height + request.margins.bottomMargin);
        }
        
    }
    
}
