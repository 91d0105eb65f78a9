package app.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Scrolls a widget's view from one scroll position (x, y in pixels) to another. */
final class ScrollAnimation extends SpecAnimation {
    private final LuaWidget widget;
    private final int fromX;
    private final int fromY;
    private final int toX;
    private final int toY;

    ScrollAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
        this.widget = widget;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The view can be gone during the animation; that frame is then skipped.
        View view = widget.getWidget();
        if (view != null) {
            // Each axis is linear in interpolatedTime, and the cast truncates toward zero. From 0
            // to 100 at 0.505 gives 50.
            view.scrollTo(fromX + (int) ((toX - fromX) * interpolatedTime), fromY + (int) ((toY - fromY) * interpolatedTime));
        }
    }
}
