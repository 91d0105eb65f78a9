/*
 * Places children in a horizontal run using margins. positionX turns a centre or left constraint
 * into a left margin and the right constraint into a right margin, then advances frame.x past the
 * given view's frame. positionFromRight builds the same run leftward from the container's right
 * side. Vertical placement is absolute, chosen from centre, top or bottom, and layoutChild reports
 * the margins rather than container-edge distances as the resolved left and right.
 */
package app.ar;

import android.view.View;

import app.ar.FlexContainer.ConstraintMath;
import app.ar.FlexContainer.ConstraintParams;

// 9221120237041090560L is the bit pattern of NaN and marks an unset constraint value.
public final class MarginAnchorLayout extends LayoutStrategy {
    @Override
    protected void positionX(GridContainer dm, ConstraintParams layoutParams, View widget, long state) {
        // A centre sets the left margin to the centre minus half the width; otherwise left sets it
        // directly. With neither, leftMargin keeps its earlier value.
        if( layoutParams.centerX != 9221120237041090560L ) {
            int x = (int) (ConstraintMath.resolve(layoutParams.centerX, state, dm.getInnerWidth()) - layoutParams.frame.width / 2);
            layoutParams.frame.leftMargin = x;
        } else if (layoutParams.left != 9221120237041090560L ) {
            int left = (int) ConstraintMath.resolve(layoutParams.left, state, dm.getInnerWidth());
            layoutParams.frame.leftMargin = left;
        }

        // The right margin is taken independently of the left one and is what a following view's
        // positionX adds after this frame.
        if (layoutParams.right != 9221120237041090560L) {
            int right = (int) ConstraintMath.resolve(layoutParams.right, state, dm.getInnerWidth());
            layoutParams.frame.rightMargin = right;
        }

        ConstraintParams previousLayoutParams = null;
        // frame.x is added to, not assigned. With a given view at x 10, width 100 and right margin
        // 5, and a left margin of 20 here, x grows by 135.
        if( widget != null ) {
            previousLayoutParams = ((ConstraintParams) widget.getLayoutParams());
            if (previousLayoutParams != null && previousLayoutParams.frame != null) {
                layoutParams.frame.x += (previousLayoutParams.frame.x + previousLayoutParams.frame.width + previousLayoutParams.frame.rightMargin);
            }
            layoutParams.frame.x += layoutParams.frame.leftMargin;
        } else {
            layoutParams.frame.x += layoutParams.frame.leftMargin;
        }
    }

    @Override
    protected void positionY(GridContainer dm, ConstraintParams layoutParams, View widget, long state) {
        if( layoutParams.centerY != 9221120237041090560L) {
            int top = (int) (ConstraintMath.resolve(layoutParams.centerY, state, dm.getInnerHeight())-layoutParams.frame.height/2);
            layoutParams.frame.y = top;
        } else if( layoutParams.top != 9221120237041090560L ) {
            int top = (int) ConstraintMath.resolve(layoutParams.top, state, dm.getInnerHeight());
            layoutParams.frame.y = top;
        } else if (layoutParams.bottom != 9221120237041090560L ) {
            int top = (int) (dm.getInnerHeight()-ConstraintMath.resolve(layoutParams.bottom, state, dm.getInnerHeight())-layoutParams.frame.height);
            layoutParams.frame.y = top;
        }
    }

    @Override
    protected void layoutChild(GridContainer dm, View anchor, ConstraintParams layoutParams, View widget, long state) {
        super.layoutChild(dm, anchor, layoutParams, widget, state);
        if( layoutParams.resolvedParams != null ) {
            // Left and right here are the margins themselves, and centerX is measured from the
            // left margin rather than from frame.x; top, bottom and centerY come from the frame.
            layoutParams.resolvedParams.left = layoutParams.frame.leftMargin;
            layoutParams.resolvedParams.top = layoutParams.frame.y;
            layoutParams.resolvedParams.right = layoutParams.frame.rightMargin;
            layoutParams.resolvedParams.bottom = (dm.getInnerHeight()-(layoutParams.frame.y+layoutParams.frame.height));
            layoutParams.resolvedParams.centerX = (int)( layoutParams.frame.leftMargin+layoutParams.frame.width/2);
            layoutParams.resolvedParams.centerY = (int) (layoutParams.frame.y+layoutParams.frame.height/2);
        }
    }

    @Override
    protected void positionFromRight(GridContainer dm, ConstraintParams layoutParams, View widget) {
        // Runs right to left: this view's right edge starts at the given view's x less its left
        // margin. For example, a given view at x 300 with left margin 10, plus width 100 and right
        // margin 10 here, put x at 180.
        if (widget != null) {
            ConstraintParams previousLayoutParams = ((ConstraintParams) widget.getLayoutParams());
            if( previousLayoutParams != null && previousLayoutParams.frame != null ) {
                layoutParams.frame.x = previousLayoutParams.frame.x - previousLayoutParams.frame.leftMargin;
            }
            layoutParams.frame.x -= layoutParams.frame.width + layoutParams.frame.rightMargin;
        } else {
            // Without a given view, the run starts at the container's right side: inner width 400,
            // width 100 and right margin 10 give x 290.
            layoutParams.frame.x = dm.getInnerWidth() - (layoutParams.frame.width + layoutParams.frame.rightMargin);
        }
    }
}
