/*
 * Sizes and places children from centre, edge and opposite-edge constraints, each resolved against
 * the container's inner width or height. When no explicit width or height is set, the measure
 * methods derive one from a centre plus one edge, or from two opposite edges. The position methods
 * then place the frame by centre first, else the near edge, else the far edge. layoutChild finally
 * writes all six resolved edges back from the computed frame.
 */
package app.ar;

import android.view.View;

import app.ar.FlexContainer.ConstraintMath;
import app.ar.FlexContainer.ConstraintParams;

// 9221120237041090560L is the bit pattern of NaN and marks an unset constraint value.
public final class CenterAnchorLayout extends LayoutStrategy{
    @Override
    protected void measureWidth(GridContainer dm, ConstraintParams layoutParams, long state) {
        long mv = layoutParams.widthValue;

        // This runs only when no width is set. With neither a centre nor both edges, frame.width
        // is left as it was.
        if( mv == 9221120237041090560L ) {
            if ( layoutParams.centerX != 9221120237041090560L) {
                // A centre with a left edge makes the span symmetric around the centre. In a
                // 400-wide container with centre 200 and left 50, the width is 2*(200-50)=300; it
                // is clamped at 0 when the left edge lies past the centre.
                int anchorx = (int) ConstraintMath.resolve(layoutParams.centerX, state, dm.getInnerWidth());
                int width = 0;
                if (layoutParams.left != 9221120237041090560L) {
                    int left = (int) ConstraintMath.resolve(layoutParams.left, state, dm.getInnerWidth());
                    width = 2 * (anchorx - left);
                    width = width > 0 ? width : 0;
                    layoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                } else if (layoutParams.right != 9221120237041090560L) {
                    // The right constraint is an inset from the right side, so it is first turned
                    // into an x coordinate. An inset of 50 in a 400-wide container gives 350, and
                    // with centre 200 the width is 300.
                    int right = dm.getInnerWidth() - (int) ConstraintMath.resolve(layoutParams.right, state, dm.getInnerWidth());
                    width = 2 * (right - anchorx);
                    width = width > 0 ? width : 0;
                    layoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                }

            } else {
                // Without a centre, a width is set only when both left and right are present; left
                // alone leaves it untouched.
                int left = 0;
                int width = 0;
                if (layoutParams.left != 9221120237041090560L) {
                    left = (int) ConstraintMath.resolve(layoutParams.left, state, dm.getInnerWidth());
                    if (layoutParams.right != 9221120237041090560L) {
                        int right = dm.getInnerWidth() - (int) ConstraintMath.resolve(layoutParams.right, state, dm.getInnerWidth());
                        width = right - left;
                        width = width > 0 ? width : 0;
                        // The size is stored as an EXACTLY measure spec, not as a plain pixel
                        // count.
                        layoutParams.frame.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    }
                }
            }
        }
    }

    @Override
    protected void measureHeight(GridContainer dm, ConstraintParams layoutParams, long state) {
        long mv = layoutParams.heightValue;

        // Follows the same rules as measureWidth on the vertical axis, using top, bottom and
        // centerY against the inner height.
        if( mv == 9221120237041090560L) {
            if ( layoutParams.centerY != 9221120237041090560L) {
                int anchory = (int) ConstraintMath.resolve(layoutParams.centerY, state, dm.getInnerHeight());
                int height = 0;
                if (layoutParams.top != 9221120237041090560L) {
                    int top = (int) ConstraintMath.resolve(layoutParams.top, state, dm.getInnerHeight());
                    height = 2 * (anchory - top);
                    height = height > 0 ? height : 0;
                    layoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                } else if (layoutParams.bottom != 9221120237041090560L) {
                    int bottom = dm.getInnerHeight() - (int) ConstraintMath.resolve(layoutParams.bottom, state, dm.getInnerHeight());
                    height = 2 * (bottom - anchory);
                    height = height > 0 ? height : 0;
                    layoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                }
            } else {
                int top = 0;
                int height = 0;
                if (layoutParams.top != 9221120237041090560L) {
                    top = (int) ConstraintMath.resolve(layoutParams.top, state, dm.getInnerHeight());
                    if (layoutParams.bottom != 9221120237041090560L) {
                        int bottom = dm.getInnerHeight() - (int) ConstraintMath.resolve(layoutParams.bottom, state, dm.getInnerHeight());
                        height = bottom - top;
                        height = height > 0 ? height : 0;
                        layoutParams.frame.height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    }
                }
            }
        }
    }

    @Override
    protected void positionX(GridContainer dm, ConstraintParams layoutParams, View widget, long state) {
        // Centre wins over left, and left wins over right; with none set, frame.x keeps its
        // previous value. For example, centre 200 and width 300 give x 50.
        if( layoutParams.centerX != 9221120237041090560L) {
            int left = (int) (ConstraintMath.resolve(layoutParams.centerX, state, dm.getInnerWidth()) - layoutParams.frame.width / 2);
            layoutParams.frame.x = left;
        } else if( layoutParams.left != 9221120237041090560L ) {
            int anchorx = (int) ConstraintMath.resolve(layoutParams.left, state, dm.getInnerWidth());
            layoutParams.frame.x = anchorx;
        } else if (layoutParams.right != 9221120237041090560L ) {
            // A right inset of 50 with width 100 in a 400-wide container places x at 250.
            int left = (int) (dm.getInnerWidth() - ConstraintMath.resolve(layoutParams.right, state, dm.getInnerWidth()) - layoutParams.frame.width);
            layoutParams.frame.x =left;
        }
    }

    @Override
    protected void positionY(GridContainer dm, ConstraintParams layoutParams, View widget, long state) {
        // Vertical placement follows the same order: centerY, then top, then bottom.
        if( layoutParams.centerY != 9221120237041090560L) {
            int top = (int) (ConstraintMath.resolve(layoutParams.centerY, state, dm.getInnerHeight()) - layoutParams.frame.height / 2);
            layoutParams.frame.y = top;
        } else if( layoutParams.top != 9221120237041090560L ) {
            int anchory = (int) ConstraintMath.resolve(layoutParams.top, state, dm.getInnerHeight());
            layoutParams.frame.y = anchory;
        } else if (layoutParams.bottom != 9221120237041090560L ) {
            int top = (int) (dm.getInnerHeight() - ConstraintMath.resolve(layoutParams.bottom, state, dm.getInnerHeight()) - layoutParams.frame.height);
            layoutParams.frame.y =top;
        }
    }

    @Override
    protected void layoutChild(GridContainer dm, View anchor, ConstraintParams layoutParams, View widget, long state) {
        super.layoutChild(dm, anchor, layoutParams, widget, state);
        // Resolved edges are recomputed from the final frame, whatever constraints were given. A
        // child at x 50 with width 300 in a 400-wide container gets right 50 and centerX 200.
        if( layoutParams.resolvedParams != null ) {
            layoutParams.resolvedParams.left = layoutParams.frame.x;
            layoutParams.resolvedParams.top = layoutParams.frame.y;
            layoutParams.resolvedParams.right = (dm.getInnerWidth()-(layoutParams.frame.x+layoutParams.frame.width));
            layoutParams.resolvedParams.bottom = (dm.getInnerHeight()-(layoutParams.frame.y+layoutParams.frame.height));
            layoutParams.resolvedParams.centerX = (int) (layoutParams.frame.x+ layoutParams.frame.width/2);
            layoutParams.resolvedParams.centerY = (int) (layoutParams.frame.y+layoutParams.frame.height/2);
        }
    }
}
