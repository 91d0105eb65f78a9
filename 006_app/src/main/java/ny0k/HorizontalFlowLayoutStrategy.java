/*
 * Lays children out in a horizontal row: each child's x is built from the previous sibling's frame
 * and margins, while its y is placed against the container height on its own. A center or left
 * property becomes the frame's left margin, and the right property becomes its right margin.
 * onLayoutStart chains children from left to right, and onPreLayoutChild chains them from right to
 * left, starting at the layout width. layoutChild reports the margins, not edge distances, as the
 * child's actual left and right.
 */
package ny0k;

import android.view.View;

public final class HorizontalFlowLayoutStrategy extends LayoutStrategy {

    // Value of a position or size property that has not been set
    private static final long PROPERTY_UNDEFINED = 9221120237041090560L;

    @Override
    protected final void onLayoutStart(final LayoutContainer container, final ChildLayoutParams p,
            final View previous, final long owidth) {
        if (p.centerX != PROPERTY_UNDEFINED) {
            p.frame.leftMargin = (int) (DimensionConverter.toPixels(p.centerX, owidth,
                    container.getContainerWidth()) - (p.frame.width / 2));

        } else if (p.left != PROPERTY_UNDEFINED) {
            p.frame.leftMargin = (int) DimensionConverter.toPixels(p.left, owidth,
                    container.getContainerWidth());
        }
        // Right is read apart from the center/left choice, so a child can carry both margins.
        if (p.right != PROPERTY_UNDEFINED) {
            p.frame.rightMargin = (int) DimensionConverter.toPixels(p.right, owidth,
                    container.getContainerWidth());
        }
        // Place the child after the previous sibling
        if (previous != null) {
            ChildLayoutParams pr
                    = (ChildLayoutParams) previous.getLayoutParams();
            if (pr != null && pr.frame != null) {
                // The existing frame.x is added to rather than replaced, so it must already hold
                // the child's starting offset. Starting from 0, a previous x of 10, width 50 and
                // right margin 5, plus this child's left margin 8, give 10 + 50 + 5 + 8 = 73.
                p.frame.x = p.frame.x + pr.frame.x + pr.frame.width + pr.frame.rightMargin;
            }
            p.frame.x = p.frame.x + p.frame.leftMargin;
        } else {
            p.frame.x = p.frame.x + p.frame.leftMargin;
        }
    }

    @Override
    protected final void onPreLayoutChild(final LayoutContainer container, final ChildLayoutParams p,
            final View previous) {
        // Place the child before the previous sibling, or against the right edge
        if (previous != null) {
            final ChildLayoutParams pr
                    = (ChildLayoutParams) previous.getLayoutParams();
            if (pr != null && pr.frame != null) {
                // Starts at the previous sibling's outer left edge, its x minus its left margin,
                // then steps left by this child's width and right margin.
                p.frame.x = pr.frame.x - pr.frame.leftMargin;
            }
            p.frame.x = p.frame.x - (p.frame.width + p.frame.rightMargin);
        } else {
            // The first child sits against the layout width: 300 - (60 + 10) = 230. This uses
            // getLayoutWidth, not the container width used elsewhere.
            p.frame.x = container.getLayoutWidth() - (p.frame.width + p.frame.rightMargin);
        }
    }

    @Override
    protected final void onLayoutEnd(final LayoutContainer container, final ChildLayoutParams p,
            final View mychild, final long oheight) {
        if (p.centerY != PROPERTY_UNDEFINED) {
            p.frame.y = (int) (DimensionConverter.toPixels(p.centerY, oheight,
                    container.getContainerHeight()) - (p.frame.height / 2));
        } else if (p.top != PROPERTY_UNDEFINED) {
            p.frame.y = (int) DimensionConverter.toPixels(p.top, oheight,
                    container.getContainerHeight());
        } else if (p.bottom != PROPERTY_UNDEFINED) {
            p.frame.y = (int) (container.getContainerHeight() - DimensionConverter.toPixels(p.bottom,
                    oheight, container.getContainerHeight()) - p.frame.height);
        }
    }

    @Override
    protected final void layoutChild(final LayoutContainer container,
            final View myparent, final ChildLayoutParams p, final View mychild,
            final long ts) {
        super.layoutChild(container, myparent, p, mychild, ts);
        if (p.actual != null) {
            // Left, right and centerX are reported from the margins, not measured from the
            // container edges: a left margin of 8 with width 60 gives centerX 38.
            p.actual.left = p.frame.leftMargin;
            p.actual.top = p.frame.y;
            p.actual.right = p.frame.rightMargin;
            p.actual.bottom =
                container.getContainerHeight() - (p.frame.y + p.frame.height);
            p.actual.centerX =
                p.frame.leftMargin + (p.frame.width / 2);
            p.actual.centerY = p.frame.y
                    + (p.frame.height / 2);
        }
    }

}
