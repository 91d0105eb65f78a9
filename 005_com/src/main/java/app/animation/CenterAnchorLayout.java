package app.animation;

import android.view.View;

// 9221120237041090560L is the bit pattern of NaN and marks a value that is not set.
public final class CenterAnchorLayout extends FlexLayoutEngine {

    /**
     * Width is derived only when flexWidth is not set. centerX and left give twice their gap:
     * centerX 100 and left 40 give 120. centerX and right work the same way from the right edge.
     * left and right give the span between them. Any negative result is clamped to 0.
     */
    @Override
    protected final void measureWidth(FlexContainer widthSpec, FlexNativeView.FlexLayoutParams defaultSize, long sectionOffset) {
        if(defaultSize.flexWidth != 9221120237041090560L) {
            return;
        }
        int totalWidth = 0;
        if(defaultSize.flexCenterX != 9221120237041090560L) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexCenterX, sectionOffset, widthSpec.getContainerWidth());
            if(defaultSize.flexLeft != 9221120237041090560L) {
                totalWidth -= (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexLeft, sectionOffset, widthSpec.getContainerWidth());
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            } else if(defaultSize.flexRight != 9221120237041090560L) {
                totalWidth = widthSpec.getContainerWidth() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexRight, sectionOffset, widthSpec.getContainerWidth()) - totalWidth;
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        } else if(defaultSize.flexLeft != 9221120237041090560L) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexLeft, sectionOffset, widthSpec.getContainerWidth());
            if(defaultSize.flexRight != 9221120237041090560L) {
                totalWidth = widthSpec.getContainerWidth() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexRight, sectionOffset, widthSpec.getContainerWidth()) - totalWidth;
                // Not doubled: the width is the plain gap between left and right.
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected final void measureHeight(FlexContainer widthSpec, FlexNativeView.FlexLayoutParams defaultSize, long heightSpec) {
        if(defaultSize.flexHeight != 9221120237041090560L) {
            return;
        }
        int totalHeight = 0;
        if(defaultSize.flexCenterY != 9221120237041090560L) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexCenterY, heightSpec, widthSpec.getContainerHeight());
            if(defaultSize.flexTop != 9221120237041090560L) {
                totalHeight -= (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexTop, heightSpec, widthSpec.getContainerHeight());
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            } else if(defaultSize.flexBottom != 9221120237041090560L) {
                totalHeight = widthSpec.getContainerHeight() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexBottom, heightSpec, widthSpec.getContainerHeight()) - totalHeight;
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        } else if(defaultSize.flexTop != 9221120237041090560L) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexTop, heightSpec, widthSpec.getContainerHeight());
            if(defaultSize.flexBottom != 9221120237041090560L) {
                totalHeight = widthSpec.getContainerHeight() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.flexBottom, heightSpec, widthSpec.getContainerHeight()) - totalHeight;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected final void positionX(FlexContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.flexCenterX != 9221120237041090560L) {
            view.frame.x = (int) (FlexNativeView.FlexUnits.resolve(view.flexCenterX, contextBounds,
                            contentBounds.getContainerWidth()) - view.frame.width / 2);
        } else if(view.flexLeft != 9221120237041090560L) {
            view.frame.x = (int) FlexNativeView.FlexUnits.resolve(view.flexLeft, contextBounds,
                    contentBounds.getContainerWidth());
        } else if(view.flexRight != 9221120237041090560L) {
            view.frame.x = (int) (contentBounds.getContainerWidth() - FlexNativeView.FlexUnits.resolve(view.flexRight, contextBounds,
                            contentBounds.getContainerWidth()) - view.frame.width);
        }
    }

    @Override
    protected final void positionY(FlexContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.flexCenterY != 9221120237041090560L) {
            view.frame.y =(int) (FlexNativeView.FlexUnits.resolve(view.flexCenterY, contextBounds,
                            contentBounds.getContainerHeight()) - view.frame.height / 2);
        } else if(view.flexTop != 9221120237041090560L) {
            view.frame.y =(int) FlexNativeView.FlexUnits.resolve(view.flexTop, contextBounds,
                    contentBounds.getContainerHeight());
        } else if(view.flexBottom != 9221120237041090560L) {
            view.frame.y =(int) (contentBounds.getContainerHeight() - FlexNativeView.FlexUnits.resolve(view.flexBottom, contextBounds,
                            contentBounds.getContainerHeight()) - view.frame.height);
        }
    }


    @Override
    protected final void layoutChild(FlexContainer container, View parentView, FlexNativeView.FlexLayoutParams params, View contentSize,
            long contextBounds) {
		super.layoutChild(container, parentView, params, contentSize, contextBounds);
        if(params.resolved == null) {
            return;
        }
        params.resolved.flexLeft = params.frame.x;
        params.resolved.flexTop = params.frame.y;
        params.resolved.flexRight = container.getContainerWidth() - (params.frame.x + params.frame.width);
        params.resolved.flexBottom = container.getContainerHeight() - (params.frame.y + params.frame.height);
        params.resolved.flexCenterX = params.frame.x + params.frame.width / 2;
        params.resolved.flexCenterY = params.frame.y + params.frame.height / 2;
    }
}
