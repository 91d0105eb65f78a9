/*
 * Positions each child of a container from separate edge and center properties, each resolved to
 * pixels through DimensionConverter against the container's width or height. Measuring sets an
 * exact width in onPreMeasure and an exact height in onPostMeasure, but only when no explicit size
 * is set, taking it from a center plus one edge or from both edges. The layout hooks then set the
 * frame's x and y, preferring the center, then the near edge, then the far edge. layoutChild
 * records the final frame as edge distances and a center in the child's actual values.
 */
package ny0k;

import android.view.View;
import android.view.View.MeasureSpec;

public final class FreeFormLayoutStrategy extends LayoutStrategy {

    // Value of a position or size property that has not been set
    private static final long PROPERTY_UNDEFINED = 9221120237041090560L;

    @Override
    protected final void onPreMeasure(final LayoutContainer container, final ChildLayoutParams p,
            final long owidth) {
        if (p.widthValue != PROPERTY_UNDEFINED) {
            return;
        }
        // Without an explicit width, derive it from the center, left and right properties
        if (p.centerX != PROPERTY_UNDEFINED) {
            if (p.left != PROPERTY_UNDEFINED) {
                final int width = ((int) DimensionConverter.toPixels(p.centerX, owidth,
                        container.getContainerWidth()) - (int) DimensionConverter.toPixels(p.left, owidth,
                        container.getContainerWidth())) * 2;
                // A negative result, such as a center lying left of the left edge, is clamped to 0
                // before the spec is built.
                p.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                        MeasureSpec.EXACTLY);
            } else if (p.right != PROPERTY_UNDEFINED) {
                // The gap here runs from the center to the right edge: container 400, right 100
                // and centerX 250 give (400 - 100 - 250) * 2 = 100.
                final int width = (container.getContainerWidth() - (int) DimensionConverter.toPixels(p.right,
                        owidth, container.getContainerWidth()) - (int) DimensionConverter.toPixels(p.centerX, owidth,
                        container.getContainerWidth())) * 2;
                p.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                        MeasureSpec.EXACTLY);
            }
        } else if (p.left != PROPERTY_UNDEFINED
                && p.right != PROPERTY_UNDEFINED) {
            // Both edges fix the width as what is left of the container: 400 - 50 - 30 = 320.
            final int width = container.getContainerWidth() - (int) DimensionConverter.toPixels(p.left,
                    owidth, container.getContainerWidth()) - (int) DimensionConverter.toPixels(p.right,
                    owidth, container.getContainerWidth());
            p.frame.width = MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                    MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected final void onPostMeasure(final LayoutContainer container, final ChildLayoutParams p,
            final long owidth) {
        if (p.heightValue != PROPERTY_UNDEFINED) {
            return;
        }
        // Without an explicit height, derive it from the center, top and bottom properties
        if (p.centerY != PROPERTY_UNDEFINED) {
            if (p.top != PROPERTY_UNDEFINED) {
                final int height = ((int) DimensionConverter.toPixels(p.centerY, owidth,
                        container.getContainerHeight()) - (int) DimensionConverter.toPixels(p.top, owidth,
                        container.getContainerHeight())) * 2;
                p.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height
                        : 0, MeasureSpec.EXACTLY);
            } else if (p.bottom != PROPERTY_UNDEFINED) {
                final int height = (container.getContainerHeight() - (int) DimensionConverter.toPixels(p.bottom,
                        owidth, container.getContainerHeight()) - (int) DimensionConverter.toPixels(p.centerY, owidth,
                        container.getContainerHeight())) * 2;
                p.frame.height = MeasureSpec.makeMeasureSpec(height > 0 ? height
                        : 0, MeasureSpec.EXACTLY);
            }
        } else if (p.top != PROPERTY_UNDEFINED
                && p.bottom != PROPERTY_UNDEFINED) {
            final int height = container.getContainerHeight() - (int) DimensionConverter.toPixels(p.top,
                    owidth, container.getContainerHeight()) - (int) DimensionConverter.toPixels(p.bottom,
                    owidth, container.getContainerHeight());
            p.frame.height = MeasureSpec.makeMeasureSpec(
                    height > 0 ? height : 0,
                    MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected final void onLayoutStart(final LayoutContainer container, final ChildLayoutParams p,
            final View mychild, final long owidth) {
        // Center wins over left, and left wins over right; with none of them set, frame.x keeps
        // its current value. The center case subtracts half the current frame width, so centerX
        // 200 with width 80 gives x 160.
        if (p.centerX != PROPERTY_UNDEFINED) {
            p.frame.x = (int) (DimensionConverter.toPixels(p.centerX, owidth,
                    container.getContainerWidth()) - (p.frame.width / 2));
        } else if (p.left != PROPERTY_UNDEFINED) {
            p.frame.x = (int) DimensionConverter.toPixels(p.left, owidth,
                    container.getContainerWidth());
        } else if (p.right != PROPERTY_UNDEFINED) {
            // Right is the distance from the container's right edge to the child's right edge, so
            // x = 400 - 30 - 80 = 290.
            p.frame.x = (int) (container.getContainerWidth() - DimensionConverter.toPixels(p.right,
                    owidth, container.getContainerWidth()) - p.frame.width);
        }
    }

    @Override
    protected final void onLayoutEnd(final LayoutContainer container, final ChildLayoutParams p,
            final View mychild, final long oheight) {
        // The same precedence applies vertically: centerY, then top, then bottom, and frame.y is
        // left unchanged if none is set.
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
        // Stores the placed frame in the six actual values, with right and bottom given as
        // distances from the container's far edges: width 400, x 50 and frame width 100 give right
        // 250 and centerX 100. This is skipped when the child has no actual record.
        if (p.actual != null) {
            p.actual.left = p.frame.x;
            p.actual.top = p.frame.y;
            p.actual.right =
                container.getContainerWidth() - (p.frame.x + p.frame.width);
            p.actual.bottom =
                container.getContainerHeight() - (p.frame.y + p.frame.height);
            p.actual.centerX = p.frame.x
                    + (p.frame.width / 2);
            p.actual.centerY = p.frame.y
                    + (p.frame.height / 2);
        }
    }

}
