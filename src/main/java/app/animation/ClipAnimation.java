package app.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Transformation;

/**
 * Clips a view to a visible width (CLIP_X) or height (CLIP_Y) blended from one pixel size to another;
 * the clip starts at the given left/top offset (-1: the view's own edge).
 */
final class ClipAnimation extends SpecAnimation {
    static final int CLIP_X = 0;
    static final int CLIP_Y = 1;

    private final View view;
    private final int fromSize;
    private final int toSize;
    private final int left;
    private final int top;
    private final int clipType;

    ClipAnimation(View view, int fromSize, int toSize, int left, int top, int clipType) {
        this.view = view;
        this.fromSize = fromSize;
        this.toSize = toSize;
        // -1, like any negative offset, becomes 0, the view's own left or top edge.
        this.left = Math.max(0, left);
        this.top = Math.max(0, top);
        this.clipType = clipType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at 0.5 gives 200. The cast truncates the step toward zero.
        int size = fromSize + (int) ((toSize - fromSize) * interpolatedTime);
        if (clipType == CLIP_X) {
            // Only the clipped axis changes. The other side reaches the view's current full width
            // or height.
            view.setClipBounds(new Rect(left, top, left + size, view.getHeight()));
        } else {
            view.setClipBounds(new Rect(left, top, view.getWidth(), top + size));
        }
    }
}
