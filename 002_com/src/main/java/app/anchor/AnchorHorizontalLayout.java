/*
 * Positions one child per frame by interpolating its anchor values against the parent size and
 * writing the results into lp.bounds. Horizontal placement resolves a single x from the centre,
 * left or right anchor, while vertical placement sets top and bottom margins and then adds onto
 * the existing y relative to a preceding child. stackFromBottom offers the reverse, placing a
 * child above another one or against the parent bottom. updateAnchorState copies the resolved
 * bounds back into lp.anchorState as plain pixel anchors.
 */
package app.anchor;

import android.view.View;

public final class AnchorHorizontalLayout extends AnchorLayoutBase {
    // 9221120237041090560L is the sentinel for an unset anchor value

    @Override
    protected final void alignHorizontal(LayoutHost host, AnchorLayoutManager.AnchorLayoutParams lp, View child, long frameTime) {
        // Priority is centre, then left, then right; when none is set, x keeps whatever value it
        // already had.
        if (lp.centerX != 9221120237041090560L) {
            // Centre anchors the child's midpoint, e.g. centre 500 and width 200 give x = 400.
            lp.bounds.x = (int) (AnchorLayoutManager.Interpolation.interpolate(lp.centerX, frameTime, host.getParentWidth()) - lp.bounds.width / 2);
        } else if (lp.leftAnchor != 9221120237041090560L) {
            lp.bounds.x = (int) AnchorLayoutManager.Interpolation.interpolate(lp.leftAnchor, frameTime, host.getParentWidth());
        } else if (lp.rightAnchor != 9221120237041090560L) {
            // The right anchor is a distance from the parent's right edge, e.g. width 1000, right
            // 50, child 200 gives x = 750.
            lp.bounds.x = (int) (host.getParentWidth() - AnchorLayoutManager.Interpolation.interpolate(lp.rightAnchor, frameTime, host.getParentWidth()) - lp.bounds.width);
        }
    }

    @Override
    protected final void alignVertical(LayoutHost host, AnchorLayoutManager.AnchorLayoutParams lp, View child, long frameTime) {
        if (lp.centerY != 9221120237041090560L) {
            lp.bounds.topMargin = (int) (AnchorLayoutManager.Interpolation.interpolate(lp.centerY, frameTime, host.getParentHeight()) - lp.bounds.height / 2);
        } else if (lp.topAnchor != 9221120237041090560L) {
            lp.bounds.topMargin = (int) AnchorLayoutManager.Interpolation.interpolate(lp.topAnchor, frameTime, host.getParentHeight());
        }

        // Bottom margin is resolved independently of whichever top or centre branch ran.
        if (lp.bottomAnchor != 9221120237041090560L) {
            lp.bounds.bottomMargin = (int) AnchorLayoutManager.Interpolation.interpolate(lp.bottomAnchor, frameTime, host.getParentHeight());
        }

        // y is accumulated, not assigned: previous child y 100, height 50, bottom margin 10, own
        // top margin 20 add 180 to the current y.
        if (child != null) {
            AnchorLayoutManager.AnchorLayoutParams childLp = (AnchorLayoutManager.AnchorLayoutParams) child.getLayoutParams();
            if (childLp != null && childLp.bounds != null) {
                lp.bounds.y += childLp.bounds.y;
                lp.bounds.y += childLp.bounds.height;
                lp.bounds.y += childLp.bounds.bottomMargin;
            }
            lp.bounds.y += lp.bounds.topMargin;
        } else {
            lp.bounds.y += lp.bounds.topMargin;
        }
    }

    @Override
    protected final void updateAnchorState(LayoutHost host, View child, AnchorLayoutManager.AnchorLayoutParams lp, View prev,
            long frameTime) {
        // The base update runs first so the pixel values below overwrite whatever it stored.
        super.updateAnchorState(host, child, lp, prev, frameTime);
        if (lp.anchorState != null) {
            lp.anchorState.leftAnchor = lp.bounds.x;
            lp.anchorState.topAnchor = lp.bounds.topMargin;
            // Mirrors the right-anchor rule in alignHorizontal, storing distance from the parent's
            // right edge.
            lp.anchorState.rightAnchor = host.getParentWidth() - (lp.bounds.x + lp.bounds.width);
            lp.anchorState.bottomAnchor = lp.bounds.bottomMargin;
            lp.anchorState.centerX = lp.bounds.x + lp.bounds.width / 2;
            lp.anchorState.centerY = lp.bounds.topMargin + lp.bounds.height / 2;
        }
    }

    @Override
    protected final void stackFromBottom(LayoutHost host, AnchorLayoutManager.AnchorLayoutParams lp, View above) {
        if (above != null) {
            AnchorLayoutManager.AnchorLayoutParams aboveParams = (AnchorLayoutManager.AnchorLayoutParams) above.getLayoutParams();
            if (aboveParams != null && aboveParams.bounds != null) {
                // Starts from the top edge of the view above, excluding its top margin.
                lp.bounds.y = aboveParams.bounds.y - aboveParams.bounds.topMargin;
            }
            // Without usable params for the view above, this subtracts from the existing y instead
            // of a fresh base.
            lp.bounds.y -= lp.bounds.height + lp.bounds.bottomMargin;
        } else {
            // With nothing above, the child's bottom margin sits flush against the parent bottom.
            lp.bounds.y = (host.getParentBottom()) - (lp.bounds.height + lp.bounds.bottomMargin);
        }
    }
}
