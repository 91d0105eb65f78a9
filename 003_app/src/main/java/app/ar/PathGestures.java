/*
 * Replays touch input on a widget: a full down-move-up gesture along a point path, run on the main
 * thread while the caller blocks, and a plain tap helper. The path gesture uses the same
 * post-and-wait handshake as GestureDispatcher2 on its own static lock and passes each move step
 * to GestureDispatcher2.injectMoveEvents. Every event of one gesture shares the down event's start
 * time as its downTime.
 */
package app.ar;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class PathGestures {

	private static final Object lock = new Object();

	// Sends down, move and up touch events along the path; blocks until the UI thread is done.
	public static void performGesturePath(Object[] jsParams, final float[] from,
			final Vector intermediate,final float[] to) {
		final LuaWidget widget = AutomationUtil.findWidget(jsParams);
		
		try {
			synchronized (lock) {
				com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							
							final android.view.View view = widget.getWidget();
							long startTime = SystemClock.uptimeMillis();
							long endTime = SystemClock.uptimeMillis();
							float lastX = 0, lastY = 0;
							
							// A null from starts the gesture at (0,0).
							if (from != null) {
								lastX = from[0]; 	lastY = from[1];
							}

							MotionEvent downEvent = MotionEvent.obtain(startTime, endTime, MotionEvent.ACTION_DOWN, lastX , lastY, 0);							
							view.dispatchTouchEvent(downEvent);
							
							// Moves are sent only when intermediate is non-null, the last step to
							// to included; e.g. from (10,20), points (10,20) and (50,20), to
							// (50,60) gives DOWN (10,20), MOVE (50,20), MOVE (50,60), UP (50,60),
							// the repeated first point adding nothing.
							if (intermediate != null) {
								for (int i = 0 ; i < intermediate.size() ; i++)
								{
									// Each entry must be a LuaTable whose list holds Doubles for x
									// at index 0 and y at index 1.
									Vector coord = ((LuaTable)intermediate.get(i)).list;
									float nextX = ((Double)coord.get(0)).floatValue();
									float nextY = ((Double)coord.get(1)).floatValue();
									
									GestureDispatcher2.injectMoveEvents(view, lastX, lastY, nextX, nextY, 1, startTime);
									
									lastX = nextX;
									lastY = nextY;
								}
								
								if (to != null) {
									GestureDispatcher2.injectMoveEvents(view, lastX, lastY, to[0], to[1], 1, startTime);
								}
							}

							// With a null to no up event is sent, so the gesture is left open.
							if (to != null) {
								float upX = to[0]; 	float upY = to[1];
								
								MotionEvent upEvent = MotionEvent.obtain(startTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, upX , upY, 0);							
								view.dispatchTouchEvent(upEvent);
							}
							
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	
	/**
	 * Dispatches a down and then an up at the same point, sharing one downTime, with no move
	 * between them.
	 */
	public static void tap(android.view.View view, float x, float y) {
		long startTime = SystemClock.uptimeMillis();
		byte i = MotionEvent.ACTION_DOWN;
		MotionEvent event = MotionEvent.obtain(startTime, SystemClock.uptimeMillis(), i, x, y, 0);
		
		view.dispatchTouchEvent(event);
		event = MotionEvent.obtain(startTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(event);

	}
}
