package app.animation;

import android.view.View;

// 9221120237041090560L is the bit pattern of NaN and marks a value that is not set.
public final class CenterAnchorLayout extends FlexLayoutEngine {

    /**
     * Width is derived only when width is not set. centerX and left give twice their gap:
     * centerX 100 and left 40 give 120. centerX and right work the same way from the right edge.
     * left and right give the span between them. Any negative result is clamped to 0.
     */
    @Override
    protected final void onResolveWidth(LayoutContainer widthSpec, FlexNativeView.FlexLayoutParams defaultSize, long sectionOffset) {
        if(defaultSize.width != FlexNativeView.FlexUnits.NOT_SET) {
            return;
        }
        int totalWidth = 0;
        if(defaultSize.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(defaultSize.centerX, sectionOffset, widthSpec.getInnerWidth());
            if(defaultSize.left != FlexNativeView.FlexUnits.NOT_SET) {
                totalWidth -= (int) FlexNativeView.FlexUnits.resolve(defaultSize.left, sectionOffset, widthSpec.getInnerWidth());
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            } else if(defaultSize.right != FlexNativeView.FlexUnits.NOT_SET) {
                totalWidth = widthSpec.getInnerWidth() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.right, sectionOffset, widthSpec.getInnerWidth()) - totalWidth;
                totalWidth *= 2;
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        } else if(defaultSize.left != FlexNativeView.FlexUnits.NOT_SET) {
            totalWidth = (int) FlexNativeView.FlexUnits.resolve(defaultSize.left, sectionOffset, widthSpec.getInnerWidth());
            if(defaultSize.right != FlexNativeView.FlexUnits.NOT_SET) {
                totalWidth = widthSpec.getInnerWidth() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.right, sectionOffset, widthSpec.getInnerWidth()) - totalWidth;
                // Not doubled: the width is the plain gap between left and right.
                totalWidth = (totalWidth > 0) ? totalWidth : 0;
                defaultSize.frame.width = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected final void onResolveHeight(LayoutContainer widthSpec, FlexNativeView.FlexLayoutParams defaultSize, long heightSpec) {
        if(defaultSize.height != FlexNativeView.FlexUnits.NOT_SET) {
            return;
        }
        int totalHeight = 0;
        if(defaultSize.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(defaultSize.centerY, heightSpec, widthSpec.getInnerHeight());
            if(defaultSize.top != FlexNativeView.FlexUnits.NOT_SET) {
                totalHeight -= (int) FlexNativeView.FlexUnits.resolve(defaultSize.top, heightSpec, widthSpec.getInnerHeight());
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            } else if(defaultSize.bottom != FlexNativeView.FlexUnits.NOT_SET) {
                totalHeight = widthSpec.getInnerHeight() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.bottom, heightSpec, widthSpec.getInnerHeight()) - totalHeight;
                totalHeight *= 2;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        } else if(defaultSize.top != FlexNativeView.FlexUnits.NOT_SET) {
            totalHeight = (int) FlexNativeView.FlexUnits.resolve(defaultSize.top, heightSpec, widthSpec.getInnerHeight());
            if(defaultSize.bottom != FlexNativeView.FlexUnits.NOT_SET) {
                totalHeight = widthSpec.getInnerHeight() - (int) FlexNativeView.FlexUnits.resolve(defaultSize.bottom, heightSpec, widthSpec.getInnerHeight()) - totalHeight;
                totalHeight = (totalHeight > 0) ? totalHeight : 0;
                defaultSize.frame.height = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected final void positionX(LayoutContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.centerX != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.x = (int) (FlexNativeView.FlexUnits.resolve(view.centerX, contextBounds,
                            contentBounds.getInnerWidth()) - view.frame.width / 2);
        } else if(view.left != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.x = (int) FlexNativeView.FlexUnits.resolve(view.left, contextBounds,
                    contentBounds.getInnerWidth());
        } else if(view.right != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.x = (int) (contentBounds.getInnerWidth() - FlexNativeView.FlexUnits.resolve(view.right, contextBounds,
                            contentBounds.getInnerWidth()) - view.frame.width);
        }
    }

    @Override
    protected final void positionY(LayoutContainer contentBounds, FlexNativeView.FlexLayoutParams view, View context, long contextBounds) {
        if(view.centerY != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y =(int) (FlexNativeView.FlexUnits.resolve(view.centerY, contextBounds,
                            contentBounds.getInnerHeight()) - view.frame.height / 2);
        } else if(view.top != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y =(int) FlexNativeView.FlexUnits.resolve(view.top, contextBounds,
                    contentBounds.getInnerHeight());
        } else if(view.bottom != FlexNativeView.FlexUnits.NOT_SET) {
            view.frame.y =(int) (contentBounds.getInnerHeight() - FlexNativeView.FlexUnits.resolve(view.bottom, contextBounds,
                            contentBounds.getInnerHeight()) - view.frame.height);
        }
    }


    @Override
    protected final void resolvePreviousSibling(LayoutContainer container, View parentView, FlexNativeView.FlexLayoutParams params, View contentSize,
            long contextBounds) {
		super.resolvePreviousSibling(container, parentView, params, contentSize, contextBounds);
        if(params.resolved == null) {
            return;
        }
        params.resolved.left = params.frame.x;
        params.resolved.top = params.frame.y;
        params.resolved.right = container.getInnerWidth() - (params.frame.x + params.frame.width);
        params.resolved.bottom = container.getInnerHeight() - (params.frame.y + params.frame.height);
        params.resolved.centerX = params.frame.x + params.frame.width / 2;
        params.resolved.centerY = params.frame.y + params.frame.height / 2;
    }
}
