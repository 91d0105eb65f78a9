package app.recycler;

import android.view.MotionEvent;

// Receives the list's touch events while rows can be reordered by drag.
public interface DragEventHandler {
    /**
     * Gets every MotionEvent the list receives while rows can be dragged.
     */
    void handleTouchEvent(MotionEvent event);
}
