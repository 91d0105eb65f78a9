/*
 * Runs scroll, scroll-check and child-attach actions on a widget found from script parameters,
 * each on the main thread while the calling thread blocks. Every blocking method uses the same
 * handshake on one static lock: the caller holds lock while it posts a Runnable and then waits on
 * it, and the Runnable does its view work and calls notify. Scroll actions resolve the widget's
 * view to a t, either directly, through bn's ig, or through a ContainerWidget's inner view, then
 * set wF and pass deltas to g. Failures on the calling side other than interrupts are rethrown as
 * LuaError code 200.
 */
package app.ar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.bn;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.t;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class GestureDispatcher2 {

	/**
	 * Monitor for the post-and-wait handshake of every blocking method here; PathGestures uses its
	 * own separate monitor.
	 */
	private static final Object lock = new Object();

	// Scrolls the widget's view by each path point's offset from the previous point; blocks until the UI thread is done.
	public static void dragAlongPath(Object[] jsParams, final float[] from,
			final Vector intermediate,final float[] to) {
		final LuaWidget widget = AutomationUtil.findWidget(jsParams);
		
		try {
			// Holding lock before posting means the Runnable, when it runs on another thread,
			// cannot enter its synchronized block and call notify until wait below releases the
			// monitor, so the notify cannot come before the wait.
			synchronized (lock) {
				com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							
							android.view.View view = widget.getViewForAutomation();
							if (widget instanceof hn) {
								view = ((bn)widget.getViewForAutomation()).ig();
							}
							
							// lastX and lastY keep the previous point as exact floats, so each
							// step moves by the difference between consecutive points; e.g. from
							// (10,20), one intermediate (30,50), to (40,45) gives g(20,30) then
							// g(10,-5).
							float lastX = from[0], lastY = from[1];
							
							for (int i = 0 ; i < intermediate.size() ; i++)
							{
								// Each intermediate entry must be a LuaTable whose list holds
								// Doubles, x at index 0 and y at index 1; any other shape fails
								// these casts.
								Vector coord = ((LuaTable)intermediate.get(i)).list;
								float nextX = ((Double)coord.get(0)).floatValue();
								float nextY = ((Double)coord.get(1)).floatValue();
								
								// The (int) cast truncates each delta toward zero on its own, so
								// points 0, 2.7, 5.4 move by 2 and 2, and the dropped fractions
								// are not carried into the next step.
								if (view instanceof t) {
									((t)view).wF = true;
									((t)view).g((int)(nextX - lastX), (int)(nextY-lastY));
								}
								else if (view instanceof ContainerWidget) {
									android.view.View inner = ((ContainerWidget)view).getInnerView();
									if (inner instanceof t) {
										((t)inner).wF = true;
										((t)inner).g((int)(nextX - lastX), (int)(nextY-lastY));
									}
								}
								lastX = nextX;
								lastY = nextY;
							}
							
							// With an empty intermediate list lastX and lastY still hold from, so
							// this one step is the whole drag.
							float finalX = to[0];
							float finalY = to[1];
							// Like the path loop, the final step is applied to the view itself
							// when it is a t, or to a ContainerWidget's inner view.
							if (view instanceof t) {
								((t)view).wF = true;
								((t)view).g((int)(finalX - lastX), (int)(finalY-lastY));
							}
							else if (view instanceof ContainerWidget) {
								android.view.View inner = ((ContainerWidget)view).getInnerView();
								if (inner instanceof t) {
									((t)inner).wF = true;
									((t)inner).g((int)(finalX - lastX), (int)(finalY-lastY));
								}
							}
							
							// Wakes the caller blocked in wait; it resumes only after this block
							// exits and releases lock.
							lock.notify();
						}
					}
				});
				// Releases lock so the Runnable can enter, then blocks until its notify.
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Other failures reach the script as LuaError code 200 carrying the exception text.
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}
	
	// direction: 1 up, 2 down, 3 left, 4 right
	public static void scrollInDirection(Object[] jsParams,final int direction) {
		final LuaWidget widget = AutomationUtil.findWidget(jsParams);
		try {
			synchronized (lock) {
				com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							
							// Unlike dragAlongPath, the choice is made on getWidget's view: when
							// that is a bn, the ig of the automation view is scrolled instead.
							android.view.View view = widget.getWidget();
							if (view instanceof bn) {
								view = ((bn)widget.getViewForAutomation()).ig();
							}
							
							// Each call moves a fixed 100 along one axis; a direction outside 1 to
							// 4 leaves both at 0, and g is still called with (0,0).
							int diffX = 0, diffY = 0;
							
							if (direction == 2)
								diffY = 100;
							else if (direction == 1)
								diffY = -100;
							else if (direction == 3)
								diffX = -100;
							else if (direction == 4)
								diffX = 100;
							
							if (view instanceof t) {
								((t)view).wF = true;
								((t)view).g(diffX, diffY);
							}
							else if (view instanceof ContainerWidget) {
								// Reassigning view makes the t check below test the inner view,
								// not the container.
								view = ((ContainerWidget)view).getInnerView();
								if (view instanceof t) {
									((t)view).wF = true;
									((t)view).g(diffX, diffY);
								}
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
	
	// direction: 1 up, 2 down, 3 left, 4 right
	public static Object[] canScrollInDirection(Object[] jsParams,final int direction) {
		// One-slot array the Runnable writes its Boolean into; the caller returns the array
		// itself.
		final Object[] retVal = new Object[1];
		
		final LuaWidget widget = AutomationUtil.findWidget(jsParams);
		
		try {
			synchronized (lock) {
				com.solvavo.android.KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							
							android.view.View view = widget.getWidget();
							if (view instanceof bn) {
								view = ((bn)widget.getViewForAutomation()).ig();
							}
							else if (view instanceof ContainerWidget) {
								view = ((ContainerWidget)view).getInnerView();
							}
							
							// Defaults to false, so a view that does not resolve to a t reports
							// that it cannot scroll.
							retVal[0] = false;
							t viewChild = null;
							if (view instanceof t) {
								viewChild = (t)view;
							}
							
							if (viewChild != null) {
								int scrollX = viewChild.getScrollX();
								int scrollY = viewChild.getScrollY();
								// Assumes the t has a child at index 0 whose measured size is the
								// full scrollable content.
								int maxHeight = viewChild.getChildAt(0).getMeasuredHeight();
								int currentHeight = viewChild.getMeasuredHeight();
								
								int maxWidth = viewChild.getChildAt(0).getMeasuredWidth();
								int currentWidth = viewChild.getMeasuredWidth();
								
								// Down is possible while the visible bottom, height plus scrollY,
								// is short of the content height; e.g. content 1000, view 400,
								// scrollY 600 gives 1000, not below 1000, so false, while scrollY
								// 500 gives true.
								if (direction == 2) {
									if (currentHeight + scrollY < maxHeight)
										retVal[0] = true;
								}
								else if (direction == 1) {
									// Up and left need only a positive offset from the top or left
									// edge.
									if  (scrollY > 0) 
										retVal[0] = true;
								}
								else if (direction == 3) {
									if  (scrollX > 0) 
										retVal[0] = true;
								}
								else if (direction == 4) {
									// Right mirrors the down check using widths and scrollX.
									if  (currentWidth + scrollX < maxWidth) 
										retVal[0] = true;
								}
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
		
		return retVal;	
	}
	
	
	/**
	 * Walks the widget path from WidgetLocator and attaches each element i+1 to element i on the
	 * main thread, blocking the caller with the same handshate as the scroll methods.
	 */
	public static void attachChildWidgets(Object[] jsParams) {
		
		final LuaWidget widget = AutomationUtil.findWidget(jsParams);
		
		final ArrayList path = WidgetLocator.getWidgetPath(widget);
		
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							
							int count = path.size();
							
							// Stops at count-1 so i+1 stays in range; a path of zero or one
							// element attaches nothing.
							for (int i = 0 ; i < count-1 ; i++)
							{
								// For an hn, the next widget's getWidget view goes into the ih
								// parent of its bn automation view when that parent is an
								// AddableContainer, otherwise af gets the next path element;
								// ChildContainer elements use attachChild, and elements of neither
								// type are skipped.
								if (path.get(i) instanceof hn) {
									bn contentView = (bn)((LuaWidget)path.get(i)).getViewForAutomation();
									
									ViewGroup parent = contentView.ih();
									if (parent instanceof AddableContainer ) {
										((AddableContainer)parent).addChild(((LuaWidget)path.get(i+1)).getWidget(),true);
									} else
										((hn)path.get(i)).af(path.get(i+1));
								} 
								else if (path.get(i) instanceof ChildContainer) {
									((ChildContainer)path.get(i)).attachChild(path.get(i+1), true);
								}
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
	 * Sends one ACTION_MOVE to view at (upX, upY), tagged with downTime so it continues that down
	 * event's gesture; e.g. down (10,20), up (40,45) yields a single move at (40,45).
	 */
	public static void injectMoveEvents(android.view.View view, float downX, float downY, float upX, float upY, int numEvents, long downTime) {
		
		float difX = upX-downX, difY = upY-downY;
		difX = difX/1.0F;
		difY = difY/1.0F;
		
		// A zero displacement sends no event, so repeated points along a path add no moves.
		if (difX == 0 && difY == 0) return;
		float curX = downX , curY = downY;
		
		for (int i = 0 ; i <= 0 ; i++) {

			curX += difX;
			curY += difY;
			// The event time is read fresh for each move; the last argument is the meta state.
			MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, curX, curY, 0);
			
			view.dispatchTouchEvent(event);			
		}
		
		
	}
	
	
}
