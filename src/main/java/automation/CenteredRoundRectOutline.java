/*
 * Gives a view an invisible rounded outline centred in the area left after the insets. When that
 * area is not square, the outline becomes a circle on its shorter side, or a smaller circle of the
 * given radius. When the area is square, the outline keeps the full area and only rounds its
 * corners.
 */
package automation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CenteredRoundRectOutline extends ViewOutlineProvider {
    private int radius;
    private Rect insets;
    
    public CenteredRoundRectOutline(Rect insets, int radius) {
        this.insets = insets;
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // Outline bounds inside the insets.
        int left = 0;
        int top = 0;
        int right = view.getWidth();
        int bottom = view.getHeight();
        int vpCenterX = 0;
        int vpCenterY = 0;
        // Stays 0 only when the area is square and radius is 0 with width 0.
        int corner = 0;

        if (insets != null) {
            left += insets.left;
            top += insets.top;
            right -= insets.right;
            bottom -= insets.bottom;
        }

        // Calculate view port dimension.
        int vpWidth = right - left;
        int vpHeight = bottom - top;
        vpCenterX = left + vpWidth / 2;
        vpCenterY = top + vpHeight / 2;

        // Tall area. For example, for 60x100 with radius 0 the corner is 30, left and right keep
        // the full width and top/bottom become 50±30, which gives a 60x60 circle; radius 20 gives
        // a 40x40 circle at the centre.
        if (vpWidth < vpHeight) {
            if (radius == 0 || radius > vpWidth / 2) {
                corner = vpWidth / 2;
            }
            else {
                corner = radius;
                // Left and right are taken from the centre of the inset area, so insets.left is
                // already included here.
                left = vpCenterX - corner;
                right = vpCenterX + corner;
            }

            top = vpCenterY - corner;
            bottom = vpCenterY + corner;
        }
        else if (vpWidth > vpHeight) {
            // Wide area. For example, for 100x60 with radius 0 the corner is 30, top and bottom
            // stay 0..60 and left/right become 50±30; radius 20 gives top 10, bottom 50, left 30,
            // right 70.
            if (radius == 0 || radius > vpHeight / 2) {
                corner = vpHeight / 2;
            }
            else {
                corner = radius;
                top = vpCenterY - corner;
                bottom = vpCenterY + corner;
            }

            left = vpCenterX - corner;
            right = vpCenterX + corner;
        }
        else {
            // Square area: the bounds stay as the full inset area and radius is used as given, or
            // half the width when radius is 0.
            if (radius == 0) {
                corner = vpWidth / 2;
            }
            else {
                corner = radius;
            }
        }

        // Set rounded rectangular outline.
        outline.setRoundRect(left, top, right, bottom, corner);

        // Fully transparent outline.
        outline.setAlpha(0.0f);
    }

}
