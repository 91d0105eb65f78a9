/*
 * Declares one method through which the implementer receives a MotionEvent to handle.
 */
package app.ar;

import android.view.MotionEvent;

public interface TouchHandler {
	public void dispatchTouch(MotionEvent event);
}
