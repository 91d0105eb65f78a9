package app.animation;

import android.view.View;

// 9221120237041090560L is the bit pattern of NaN and marks a value that is not set.
public final class StartAnchorLayout extends FlexLayoutEngine {

	@Override
	protected final void positionX(FlexContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.flexCenterX != 9221120237041090560L) {
            view.frame.marginLeft = (int)(FlexNativeView.FlexUnits.resolve(view.flexCenterX, contextBounds,
                            contentBounds.getContainerWidth()) - view.frame.width / 2);
        } else if(view.flexLeft != 9221120237041090560L) {
            view.frame.marginLeft =(int) FlexNativeView.FlexUnits.resolve(view.flexLeft, contextBounds,
                    contentBounds.getContainerWidth());
        }
        if(view.flexRight != 9221120237041090560L) {
            view.frame.marginRight = (int) FlexNativeView.FlexUnits.resolve(view.flexRight, contextBounds,
                    contentBounds.getContainerWidth());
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
	protected final void positionY(FlexContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.flexCenterY != 9221120237041090560L) {
            view.frame.y =(int) (FlexNativeView.FlexUnits.resolve(view.flexCenterY, contextBounds,
                        contentBounds.getContainerHeight()) - view.frame.height / 2);
        } else if(view.flexTop != 9221120237041090560L) {
            view.frame.y = (int) FlexNativeView.FlexUnits.resolve(view.flexTop, contextBounds,
                    contentBounds.getContainerHeight());
        } else if(view.flexBottom != 9221120237041090560L) {
            view.frame.y = (int) (contentBounds.getContainerHeight() - FlexNativeView.FlexUnits.resolve(view.flexBottom, contextBounds,
                            contentBounds.getContainerHeight()) - view.frame.height);
        }
	}
	
	@Override
	protected final void layoutChild(FlexContainer contentBounds, View parentView, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
		super.layoutChild(contentBounds, parentView, view, context, contextBounds);
        if(view.resolved == null) {
            return;
        }
        // The horizontal entries record margins, not absolute positions, because in this layout x
        // depends on the siblings before it.
        view.resolved.flexLeft = view.frame.marginLeft;
        view.resolved.flexTop = view.frame.y;
        view.resolved.flexRight = view.frame.marginRight;
        view.resolved.flexBottom = contentBounds.getContainerHeight() - (view.frame.y + view.frame.height);
        view.resolved.flexCenterX = view.frame.marginLeft + view.frame.width / 2;
        view.resolved.flexCenterY = view.frame.y + view.frame.height / 2;		
	}
	
	@Override
	protected final void positionFromEnd(FlexContainer contentSize, FlexNativeView.FlexLayoutParams layoutData, View bounds) {
        if(bounds != null) {
            FlexNativeView.FlexLayoutParams previousViewLayoutParams = (FlexNativeView.FlexLayoutParams)bounds.getLayoutParams();
            if(previousViewLayoutParams != null && previousViewLayoutParams.frame != null) {
                layoutData.frame.x = previousViewLayoutParams.frame.x - previousViewLayoutParams.frame.marginLeft;
            }
            layoutData.frame.x -= layoutData.frame.width + layoutData.frame.marginRight;
        } else {
            layoutData.frame.x = contentSize.getContentWidth() - (layoutData.frame.width + layoutData.frame.marginRight);
        }
	}

}
