package app.animation;

import android.view.View;

// 9221120237041090560L is the bit pattern of NaN and marks a value that is not set.
public final class StartAnchorLayout extends FlexLayoutEngine {

	@Override
	protected final void positionX(LayoutContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.marginLeft = (int)(FlexNativeView.FlexUnits.resolve(view.centerX, contextBounds,
                            contentBounds.getInnerWidth()) - view.frame.width / 2);
        } else if(view.left != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.marginLeft =(int) FlexNativeView.FlexUnits.resolve(view.left, contextBounds,
                    contentBounds.getInnerWidth());
        }
        if(view.right != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.marginRight = (int) FlexNativeView.FlexUnits.resolve(view.right, contextBounds,
                    contentBounds.getInnerWidth());
        }
        if(context != null) {
            FlexNativeView.FlexLayoutParams previousViewLayoutParams = (FlexNativeView.FlexLayoutParams)context.getLayoutParams();
            if(previousViewLayoutParams != null && previousViewLayoutParams.frame != null) {
                view.frame.x += previousViewLayoutParams.frame.x + previousViewLayoutParams.frame.width + previousViewLayoutParams.frame.marginRight;
            }
            // Both branches add the left margin; with no previous sibling, x grows from whatever
            // value it already had.
            view.frame.x += view.frame.marginLeft;
        } else {
            view.frame.x += view.frame.marginLeft;
        }
	}
	
	@Override
	protected final void positionY(LayoutContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y =(int) (FlexNativeView.FlexUnits.resolve(view.centerY, contextBounds,
                        contentBounds.getInnerHeight()) - view.frame.height / 2);
        } else if(view.top != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y = (int) FlexNativeView.FlexUnits.resolve(view.top, contextBounds,
                    contentBounds.getInnerHeight());
        } else if(view.bottom != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y = (int) (contentBounds.getInnerHeight() - FlexNativeView.FlexUnits.resolve(view.bottom, contextBounds,
                            contentBounds.getInnerHeight()) - view.frame.height);
        }
	}
	
	@Override
	protected final void resolvePreviousSibling(LayoutContainer contentBounds, View parentView, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
		super.resolvePreviousSibling(contentBounds, parentView, view, context, contextBounds);
        if(view.resolved == null) {
            return;
        }
        // The horizontal entries record margins, not absolute positions, because in this layout x
        // depends on the siblings before it.
        view.resolved.left = view.frame.marginLeft;
        view.resolved.top = view.frame.y;
        view.resolved.right = view.frame.marginRight;
        view.resolved.bottom = contentBounds.getInnerHeight() - (view.frame.y + view.frame.height);
        view.resolved.centerX = view.frame.marginLeft + view.frame.width / 2;
        view.resolved.centerY = view.frame.y + view.frame.height / 2;		
	}
	
	@Override
	protected final void onRearrangeChild(LayoutContainer contentSize, FlexNativeView.FlexLayoutParams layoutData, View bounds) {
        if(bounds != null) {
            FlexNativeView.FlexLayoutParams previousViewLayoutParams = (FlexNativeView.FlexLayoutParams)bounds.getLayoutParams();
            if(previousViewLayoutParams != null && previousViewLayoutParams.frame != null) {
                layoutData.frame.x = previousViewLayoutParams.frame.x - previousViewLayoutParams.frame.marginLeft;
            }
            layoutData.frame.x -= layoutData.frame.width + layoutData.frame.marginRight;
        } else {
            layoutData.frame.x = contentSize.getInnerRight() - (layoutData.frame.width + layoutData.frame.marginRight);
        }
	}

}
