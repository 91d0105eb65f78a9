package app.recycler;

import android.view.MotionEvent;

/**
 * Passes every drag event straight to the owning controller.
 */
final class DragEventListener implements DragEventHandler {
    private SegmentedWidgetController owner;

    DragEventListener(SegmentedWidgetController owner) {
        this.owner = owner;
    }

    public final void handleTouchEvent(MotionEvent event) {
        owner.handleDragEvent(event);
    }
}
