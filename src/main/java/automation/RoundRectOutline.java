package automation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline provider for a rounded rect over the view bounds less the optional insets, with a fixed
 * radius and a fully transparent outline.
 */
public final class RoundRectOutline extends ViewOutlineProvider {
    private int radius;
    private Rect insets;
    
    public RoundRectOutline(Rect insets, int radius) {
        this.insets = insets;
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // Outline bounds of the view.
        int left = 0;
        int top = 0;
        int right = view.getWidth();
        int bottom = view.getHeight();

        // Shrink the bounds by the insets, if any.
        if (insets != null) {
            left += insets.left;
            top += insets.top;
            right -= insets.right;
            bottom -= insets.bottom;
        }
        
        // Set rounded rectangular outline.
        outline.setRoundRect(left, top, right, bottom, radius);
        
        // Fully transparent outline.
        outline.setAlpha(0.0f);
    }

}
