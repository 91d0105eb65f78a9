/*
 * Forwards each touch event received through DragEventHandler, unchanged, to the owning
 * RecyclerSegUI's handleDragEvent.
 */
package app.recycler;

import android.view.MotionEvent;

import app.segment.RecyclerSegUI;

final class DragEventListener implements DragEventHandler {
    private RecyclerSegUI owner;

    DragEventListener(RecyclerSegUI owner) {
        this.owner = owner;
    }

    public final void handleTouchEvent(MotionEvent event) {
        owner.handleDragEvent(event);
    }
}
