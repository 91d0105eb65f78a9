/*
 * Callback contract that hands a raw MotionEvent to an implementing listener.
 */
package app.animation;

import android.view.MotionEvent;

public interface DragEventListener {
	public void onTouchEvent(MotionEvent event);
}
