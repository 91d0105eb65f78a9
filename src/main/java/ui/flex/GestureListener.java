package ui.flex;

import android.view.MotionEvent;

/** Sees each touch event a segment view receives before the view handles it (the widget's gestures). */
public interface GestureListener {
    /**
     * Returns nothing, so the listener cannot mark an event as consumed.
     */
    void handleTouch(MotionEvent event);
}
