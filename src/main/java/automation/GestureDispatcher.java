/*
 * Drives gesture callbacks on widgets for automated tests. Each public method finds a widget by
 * path with AutomationUtil.findWidget, posts a runnable to the main thread, and waits on the
 * shared lock until that runnable has walked the widget's gesture registrations for the given
 * finger count. For each matching registration the runnable builds a LuaTable event and packs the
 * Lua function, widget, event and optional params into a Message with what 1. It sends that
 * message to KonyMain's handler, so the callback itself runs later from the handler's queue. Tap
 * and swipe report a miss through a flag checked after waking; long press, scale and scroll throw
 * LuaError inside the runnable.
 */
package automation;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.ScaleGestureWrapper;
import com.solvavo.api.util.ScaleGestureHandler;
import com.solvavo.api.util.GestureCallback;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Vector;

/**
 * Simulates gestures on widgets by invoking their registered gesture callbacks on the UI thread.
 * Every call blocks until the UI thread has dispatched the gesture.
 */
public final class GestureDispatcher
{
	/**
	 * Monitor shared by all five methods. The calling thread holds it from before posting the
	 * runnable until wait() releases it. The runnable's own synchronized block can only enter
	 * after that, so its notify() cannot fire before the caller is waiting.
	 */
	private static final Object lock = new Object();
	
	
	/**
	 * Fires every tap registration on the widget for numberOfFingers. numberOfTaps 1 selects the
	 * single-tap setup and any other count the multi-tap setup: numberOfTaps 3 with two fingers
	 * uses TAP_MULTI_SUFFIX and reports DOUBLETAP_2. The first two entries of touch become
	 * gestureX and gestureY. Throws LuaError when nothing matched, which includes a widget that is
	 * not a ContainerWidget.
	 */
	public static void fireTap(final Object[] strWidgetPath, final Double[] touch,
			final int numberOfFingers, final int numberOfTaps) {
		// Resolved on the calling thread before the lock is taken; the runnable only reads the
		// final reference.
		final LuaWidget luaWidget = AutomationUtil.findWidget(strWidgetPath);
		// A one-element array lets the anonymous runnable set the flag. This thread reads it after
		// wait() returns, by which time the runnable has left its synchronized block.
		final Boolean[] callbackTriggered = {false};
		
		try {
			synchronized (lock) {
			// The runnable blocks on the same lock, which this thread releases only inside the
			// wait() below.
			KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						LuaWidget widget = luaWidget;
						
						if(widget instanceof ContainerWidget) {
							
							View widgetView = widget.getWidget();
							
							// touchGestures is keyed by finger count, and each value is a
							// SparseArray holding one GestureWrapper per registration. No entry
							// for this count leaves the flag false and ends in the no-gesture
							// error.
							SparseArray registrations = (SparseArray) (((ContainerWidget) widget).touchGestures.get(numberOfFingers));
							if(registrations!=null){
							// Every registration is tried, so two registrations that both have a
							// setup for this tap type each get their own message.
							for (int i =0; i<registrations.size(); i++){
								GestureCallback g= ((GestureWrapper) registrations.valueAt(i)).listener;
							
								int gestureType = 0;
								if(numberOfTaps ==1)
									gestureType = GestureCallback.TAP_SINGLE_SUFFIX;
								else gestureType = GestureCallback.TAP_MULTI_SUFFIX;
							
									// A registration counts as matched once it has a setup table
									// for this type, even when no callback is stored for it. The
									// flag can therefore be true while no message is sent.
									LuaTable gestureParams = (LuaTable)g.tables.get(gestureType);
									if(gestureParams != null) {
										callbackTriggered[0] = true;
									
										Function action = (Function) g.callbacks.get(gestureType);
										if(action == null) {
											//action for the gesture not defined
										} else {
											LuaTable eventObj = new LuaTable();
											eventObj.setTable("gestureType", (double)gestureType);
											eventObj.setTable("gesturesetUpParams", gestureParams);
											eventObj.setTable("gestureX", touch[0]);
											eventObj.setTable("gestureY", touch[1]);	
											// Width and height are the view's current laid-out
											// size, read when the event is built.
											eventObj.setTable("widgetWidth",(double)widgetView.getWidth());
											eventObj.setTable("widgetHeight",(double)widgetView.getHeight());
											 
											Serializable result = null;
											
											// Optional provider; its value travels as key2 and
											// stays null when none is set.
											if(g.getParamsProvider() != null){
												result = g.getParamsProvider().provideParams();
											}
											// The handler receives what 1 with the Lua function as
											// obj, and the widget, event table and provider result
											// under key0, key1 and key2. The handler, not this
											// runnable, invokes the callback.
											Message msg = Message.obtain();
											msg.what = 1;
											msg.obj = action;
											Bundle userInfo = new Bundle(1);
											userInfo.putSerializable("key0", widget);
											userInfo.putSerializable("key1", eventObj);
											userInfo.putSerializable("key2", result);
											msg.setData(userInfo);
											
											// sendMessage only queues the message, so the waiting
											// caller may resume before the Lua callback has run.
											KonyMain.getHandler().sendMessage(msg);
											
											// The label follows the chosen type, not the tap
											// count: two fingers tapped four times reports
											// DOUBLETAP_2.
											if(gestureType==GestureCallback.TAP_SINGLE_SUFFIX)
											widget.reportUIEvent("Gesture", "TAP_"+numberOfFingers);
											else widget.reportUIEvent("Gesture", "DOUBLETAP_"+numberOfFingers);
										}
								}
							}
							}
						}
						// Wakes the caller, which can only resume once this synchronized block
						// ends and the lock is free.
						lock.notify();
					}
				}
			});
		
			// Releases the lock so the runnable can enter, and reacquires it before returning.
			lock.wait();
		}
		} catch (InterruptedException e1) {
			// An interrupt is only logged. The flag is still read below, so an interrupt before
			// the runnable ran ends in the no-gesture LuaError.
			e1.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			// Any other failure, such as a registration value that is not a GestureWrapper, is
			// rethrown as LuaError code 200 carrying the exception text.
			throw new LuaError(200,"Jasmine Exception", e.toString());
		}
		// Checked outside the try, so this LuaError is not caught and rewrapped by the handler
		// above.
		if(!callbackTriggered[0]){
			throw new LuaError(200,"jasmineException", "No gesture found matching the input gesture parameters");
		}
	}
	
	/**
	 * Fires every swipe registration for numberOfFingers. direction 1 to 4 maps to LEFT, RIGHT,
	 * TOP and BOTTOM in the reported label, while the event carries the raw number as
	 * swipeDirection and a fixed gestureType of 2.0. A miss is reported through the flag, as in
	 * fireTap.
	 */
	public static void fireSwipe(final Object[] strWidgetPath, final Double[] touch,
			final int numberOfFingers, final int direction) {
		
		final LuaWidget luaWidget = AutomationUtil.findWidget(strWidgetPath);
		final Boolean[] callbackTriggered = {false};
		try {
			synchronized (lock) {
			KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						LuaWidget widget = luaWidget;
						
						if(widget instanceof ContainerWidget) {
							SparseArray registrations = (SparseArray) (((ContainerWidget) widget).touchGestures.get(numberOfFingers));
							if(registrations != null){
								for (int k =0; k<registrations.size(); k++){
									GestureCallback g= ((GestureWrapper) registrations.valueAt(k)).listener;
								// Only the swipe setup is consulted; a registration without one is
								// skipped and leaves the flag untouched.
								LuaTable gestureParams = (LuaTable)g.tables.get(GestureCallback.SWIPE_SUFFIX);
								if(gestureParams != null) {
									callbackTriggered[0] = true;
								
									Function action = (Function) g.callbacks.get(GestureCallback.SWIPE_SUFFIX);
									if(action == null) {
										//action for the gesture not defined
									} else {
									 
										// Any other direction keeps the empty label, so direction
										// 5 with one finger reports SWIPE_1_.
										String orientation ="";
										if(direction == 1) {
											orientation = "LEFT";
										} else if(direction == 2) {
											orientation = "RIGHT";
										}else if(direction == 3) {
											orientation = "TOP";
										}else if(direction == 4) {
											orientation = "BOTTOM";
										}
										LuaTable eventObj = new LuaTable();
										eventObj.setTable("gestureType", 2.0);
										eventObj.setTable("gesturesetUpParams", gestureParams);
										eventObj.setTable("swipeDirection", (double)direction);
										eventObj.setTable("gestureX", touch[0]);
										eventObj.setTable("gestureY", touch[1]);
										// The view is fetched only once an event is actually being
										// built.
										View widgetView = widget.getWidget();
										eventObj.setTable("widgetWidth",(double)widgetView.getWidth());
										eventObj.setTable("widgetHeight",(double)widgetView.getHeight());
										Serializable result = null;
										
										if(g.getParamsProvider() != null){
											result = g.getParamsProvider().provideParams();
										}
										Message msg = Message.obtain();
										msg.what = 1;
										msg.obj = action;
										Bundle userInfo = new Bundle(1);
										userInfo.putSerializable("key0", widget);
										userInfo.putSerializable("key1", eventObj);
										userInfo.putSerializable("key2", result);
										msg.setData(userInfo);
										
										KonyMain.getHandler().sendMessage(msg);
										// Two fingers with direction 3 report SWIPE_2_TOP.
										widget.reportUIEvent("Gesture", "SWIPE_"+numberOfFingers+"_"+orientation);
									}
								}
								}
						}
						}
						// Reached whether or not anything matched, so the caller always wakes
						// unless a throw leaves the block first.
						lock.notify();
					}
				}
			});
		
 			lock.wait();
		}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200,"Jasmine Exception", e.toString());
		}
		// Read after the lock was reacquired, so the runnable's write is visible here.
		if(!callbackTriggered[0]){
			throw new LuaError(200,"jasmineException", "No gesture found matching the input gesture parameters");
		}
	} 
	
	
	
	
	
	/**
	 * Unlike tap and swipe, there is no triggered flag here. The failure cases throw LuaError from
	 * inside the runnable instead; KonyMain.runOnMainThread keeps it for the caller, whose library
	 * call raises it.
	 */
	public static void fireLongPress(final Object[] strWidgetPath, final Double[] touch,
			final int numberOfFingers) {	
		
		
		// Looked up on the calling thread, outside the lock, as in the other methods.
		final LuaWidget luaWidget = AutomationUtil.findWidget(strWidgetPath);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						// The caller wakes only once this block is left, normally or by a throw
						// below, so notify() comes first.
						lock.notify();
						LuaWidget widget = luaWidget;
						
						// A widget that is not a ContainerWidget throws nothing, so the caller
						// returns silently without any message being sent.
						if(widget instanceof ContainerWidget) {
							GestureCallback g;
							View widgetView = widget.getWidget();
							
							// No registrations for this finger count throws at once. Since
							// notify() already ran, the caller wakes as the throw leaves the
							// block.
							SparseArray registrations=(SparseArray) (((ContainerWidget) widget).touchGestures.get(numberOfFingers));
							if(registrations==null){
								throw new LuaError(200,"jasmineException","No gesture found matching the input gesture parameters");
							}
							 
							// Every registration for this finger count must carry a long-press
							// setup and callback. The first one lacking either throws, after any
							// earlier ones in the array have already queued their messages.
							for (int k =0; k<registrations.size(); k++){
								g = ((GestureWrapper)registrations.valueAt(k)).listener;
							LuaTable gestureParams = (LuaTable)g.tables.get(GestureCallback.LONG_PRESS_SUFFIX);
								
								if(gestureParams == null) {
									throw new LuaError(200,"jasmineException","No gesture found matching the input gesture parameters");
								}
									
								Function action = (Function) g.callbacks.get(GestureCallback.LONG_PRESS_SUFFIX);
								if(action == null) {
									//action for the gesture not defined.
									throw new LuaError(200,"Jasmine Exception","No gesture found matching the input gesture parameters");
								}
								
								LuaTable eventObj = new LuaTable();
								
								// gestureType is the fixed number 3.0, not the suffix constant.
								eventObj.setTable("gestureType", 3.0);
								eventObj.setTable("gesturesetUpParams", gestureParams);
								eventObj.setTable("gestureX", touch[0]);
								eventObj.setTable("gestureY", touch[1]);
								eventObj.setTable("widgetWidth",(double)widgetView.getWidth());
								eventObj.setTable("widgetHeight",(double)widgetView.getHeight());								
								// No params provider is consulted here, so key2 is always null.
								Serializable result = null;
								
								Message msg = Message.obtain();
								msg.what = 1;
								// Fetches the same callback already checked as action.
								msg.obj = g.callbacks.get(GestureCallback.LONG_PRESS_SUFFIX);
								Bundle userInfo = new Bundle(1);
								userInfo.putSerializable("key0", widget);
								userInfo.putSerializable("key1", eventObj);
								userInfo.putSerializable("key2", result);
								msg.setData(userInfo);
								
								// Unlike tap and swipe, the event is reported before the message
								// is queued.
								widget.reportUIEvent("Gesture", "LONGPRESS_"+numberOfFingers);
								KonyMain.getHandler().sendMessage(msg);
							}
						}
					}
				}
			});
		
			// Resumes after the runnable's block ends, whether it finished or threw.
			lock.wait();
		}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200,"Jasmine Exception", e.toString());
		}
	}	
	


	/**
	 * beginTable, stepTables and endTable are the begin, the list of intermediate steps,
	 * and the end of the scale gesture. Each phase is skipped when its table is null.
	 */
	public static void fireScale(final Object[] strWidgetPath, final LuaTable beginTable, final LuaTable stepTables, final LuaTable endTable, final int numberOfFingers){
		
		// The widget and the three phase tables are read on the main thread; the tables are not
		// copied, so the caller should not change them until this method returns.
		final LuaWidget luaWidget = AutomationUtil.findWidget(strWidgetPath);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						lock.notify(); // first, as in fireLongPress: a throw below still leaves the block and wakes the caller
						LuaWidget widget = luaWidget;
						
							
						if(widget instanceof ContainerWidget) {
							
							// Scale registrations come from scaleGestures, not touchGestures like the other
							// gestures.
							SparseArray registrations=(SparseArray) ((ContainerWidget)widget).scaleGestures.get(numberOfFingers);
							// Scale uses its own registrations, and a finger count with none
							// throws straight away.
							if(registrations==null){
								throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
							}
							// As in fireLongPress, each registration must have a scale setup and
							// listener, or the runnable throws after earlier registrations have
							// already queued their phases.
							for (int i =0; i<registrations.size(); i++){
								ScaleGestureHandler g = ((ScaleGestureWrapper)registrations.valueAt(i)).listener;
								LuaTable gestureParams = (LuaTable)g.gestureParams.get(ScaleGestureHandler.SCALE_GESTURE_KEY);
							
								if (gestureParams == null) {
									throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
								}
							
								Object continuousEvents = gestureParams.getTable("continuousEvents");
								// An absent continuousEvents (LuaNil) becomes null. Any present
								// value is cast to Boolean, so a value of another type fails the
								// cast.
								Boolean continousFired = continuousEvents == LuaNil.nil ? null : (Boolean) continuousEvents;
							
								Function action = (Function) g.listeners.get(ScaleGestureHandler.SCALE_GESTURE_KEY);
								if(action == null) {
									throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
								}
							
								// Begin phase, sent with gestureState 1 and reported as
								// SCALEBEGIN_ plus the finger count.
								if(beginTable != null)
								{
									int gestureState = 1;
									// Only one point is sent whatever numberOfFingers is, so point
									// holds two entries: x, then y.
									int nr_Fingers = 1;
								
									Double[] point = new Double[nr_Fingers*2];
								
									LuaTable gestureDataTable = beginTable;
							
									// Defaults of 0.0 remain when the phase table has no point.
									for (int i2 = 0; i2<nr_Fingers*2; i2++)
										point[i2] = 0.0;
									Object gesturePoint = gestureDataTable.getTable("point");
									LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null;
							
									if(point_table != null){
										// Takes the first two entries of the point table's list,
										// so point {120, 45} gives gestureX 120.0 and gestureY
										// 45.0. Both entries must be Double.
										point[0] = (Double)point_table.list.get(0);
										point[1] = (Double)point_table.list.get(1);
									}
								
									float scale = 0;

									Object gestureParam = gestureDataTable.getTable("scale");
									// A missing scale gives 0. A present value passes through
									// float, so 1.1 reaches the event as about 1.100000023841858.
									scale = gestureParam == LuaNil.nil ?  0 : ((Double)gestureParam).floatValue();
							
							
									LuaTable eventObj = new LuaTable();
								
									// gestureType here is the scale key itself, not a fixed
									// number.
									eventObj.setTable("gestureType", ScaleGestureHandler.SCALE_GESTURE_KEY);
									eventObj.setTable("gesturesetUpParams", gestureParams);
									eventObj.setTable("gestureX", point[0]);
									eventObj.setTable("gestureY", point[1]);
									eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
									eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
									// gestureState goes into the table as a double: 1.0, 2.0 or
									// 3.0.
									eventObj.setTable("gestureState", (double)gestureState);
									eventObj.setTable("scale", (double)scale);
								
									Serializable result = null;
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = action;
									Bundle userInfo = new Bundle(1);
									userInfo.putSerializable("key0", widget);
									userInfo.putSerializable("key1", eventObj);
									userInfo.putSerializable("key2", result);
									msg.setData(userInfo);
									
									KonyMain.getHandler().sendMessage(msg);
									
									// gestureState is fixed within each phase, so only one of
									// these three checks reports anything; here it is always
									// SCALEBEGIN_.
									if(gestureState == 1)
										widget.reportUIEvent("Gesture", "SCALEBEGIN_"+numberOfFingers);
									if(gestureState == 2)
										widget.reportUIEvent("Gesture", "SCALE_"+numberOfFingers);
									if(gestureState == 3)
										widget.reportUIEvent("Gesture", "SCALEEND_"+numberOfFingers);
								} 
							
								// Step phase, with gestureState 2 for each table taken from the
								// array part of stepTables.
								if(stepTables != null)
								{
									Vector gestureDataTables = stepTables.list;
							
									// With continuousEvents absent or false only the first step is
									// sent: three step tables give one message. With true, all
									// three are sent in order.
									for (int i2 = 0; i2<gestureDataTables.size(); i2++)
									{
									
										int nr_Fingers = 1;
										int gestureState = 2;
									
										Double[] point = new Double[nr_Fingers*2];
									
										// Each step must be a LuaTable, or the cast fails before
										// any message for that step is built.
										LuaTable gestureDataTable = (LuaTable)gestureDataTables.get(i2);
									
										for (int i3 = 0; i3<nr_Fingers*2; i3++)
											point[i3] = 0.0;
										Object gesturePoint = gestureDataTable.getTable("point");
										LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null; 
									 
										if(point_table != null){
											point[0] = (Double)point_table.list.get(0);
											point[1] = (Double)point_table.list.get(1);
										}
									
										float scale = 0.0f;
										Object gestureParam = gestureDataTable.getTable("scale");
										scale = gestureParam == LuaNil.nil ?  0.0f : ((Double)gestureParam).floatValue();
								
										LuaTable eventObj = new LuaTable();
									
										
										eventObj.setTable("gestureType", ScaleGestureHandler.SCALE_GESTURE_KEY);
										eventObj.setTable("gesturesetUpParams", gestureParams);
										eventObj.setTable("gestureX", point[0]);
										eventObj.setTable("gestureY", point[1]);
										eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
										eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
										eventObj.setTable("gestureState", (double)gestureState);
										eventObj.setTable("scale", (double)scale);
									
										Serializable result = null;
										Message msg = Message.obtain();
									    msg.what = 1;
									    msg.obj = action;
									    Bundle userInfo = new Bundle(1);
									    userInfo.putSerializable("key0", widget);
									    userInfo.putSerializable("key1", eventObj);
									    userInfo.putSerializable("key2", result);
									    msg.setData(userInfo);
								           
									    KonyMain.getHandler().sendMessage(msg);
									    
									    if(gestureState == 1)
											widget.reportUIEvent("Gesture", "SCALEBEGIN_"+numberOfFingers);
										if(gestureState == 2)
											widget.reportUIEvent("Gesture", "SCALE_"+numberOfFingers);
										if(gestureState == 3)
											widget.reportUIEvent("Gesture", "SCALEEND_"+numberOfFingers);
										// Only a setup with continuousEvents set to true replays every intermediate step
										if((continousFired==null)||(!continousFired))
											break;
									}
								} 
							
								// End phase, with gestureState 3 and reported as SCALEEND_. It
								// runs after the steps even when the step loop broke early.
								if(endTable != null)
								{
									int gestureState = 3;
									int nr_Fingers = 1;

									Double[] point = new Double[nr_Fingers*2];
								
									LuaTable gestureDataTable = endTable;
								
									for (int i3 = 0; i3<nr_Fingers*2; i3++)
										point[i3] = 0.0;
									Object gesturePoint = gestureDataTable.getTable("point");
									LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null;
									
									if(point_table != null){
										point[0] = (Double)point_table.list.get(0);
										point[1] = (Double)point_table.list.get(1);
									}

									float scale = 0;
									Object gestureParam = gestureDataTable.getTable("scale");
									scale = gestureParam == LuaNil.nil ?  0 : ((Double)gestureParam).floatValue();
								
									LuaTable eventObj = new LuaTable();
									
									eventObj.setTable("gestureType", ScaleGestureHandler.SCALE_GESTURE_KEY);
									eventObj.setTable("gesturesetUpParams", gestureParams);
									eventObj.setTable("gestureX", point[0]);
									eventObj.setTable("gestureY", point[1]);
									eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
									eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
									eventObj.setTable("gestureState", (double)gestureState);
									eventObj.setTable("scale", (double)scale);
								
									Serializable result = null;
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = action;
									Bundle userInfo = new Bundle(1);
									userInfo.putSerializable("key0", widget);
									userInfo.putSerializable("key1", eventObj);
									userInfo.putSerializable("key2", result);
									msg.setData(userInfo);
								           
									// All three phases of one registration are queued before the
									// next registration starts, so the handler sees begin, steps
									// and end in that order for each registration.
									KonyMain.getHandler().sendMessage(msg);
									
									if(gestureState == 1)
										widget.reportUIEvent("Gesture", "SCALEBEGIN_"+numberOfFingers);
									if(gestureState == 2)
										widget.reportUIEvent("Gesture", "SCALE_"+numberOfFingers);
									if(gestureState == 3)
										widget.reportUIEvent("Gesture", "SCALEEND_"+numberOfFingers);
								}
							}
						}
					}
				}
			});
		
			// Wakes once the runnable's block ends, normally or by a throw.
			lock.wait();
		}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			throw new LuaError(200,"Jasmine Exception", e.toString());
		}
		
	}


	/**
	 * Replays a velocity gesture through each registration's VELOCITY_SUFFIX setup in begin, step
	 * and end phases with gestureState 1, 2 and 3, each reported as SCROLL_ plus the finger count.
	 * Unlike fireScale, every step table is sent whatever the setup holds, and each event also
	 * carries velocity and translation pairs. Failures throw LuaError from the runnable, as in
	 * fireLongPress.
	 */
	public static void fireScroll(final Object[] strWidgetPath, final LuaTable beginTable, final LuaTable stepTables, final LuaTable endTable, final int numberOfFingers){
		
		final LuaWidget luaWidget = AutomationUtil.findWidget(strWidgetPath);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					synchronized (lock) {
						lock.notify(); // first, as in fireLongPress: a throw below still leaves the block and wakes the caller
						LuaWidget widget = luaWidget;
						
							
						if(widget instanceof ContainerWidget) {
							
							// Scroll registrations are looked up through touchGestures, like tap, swipe and
							// long press.
							SparseArray registrations=(SparseArray) ((ContainerWidget)widget).touchGestures.get(numberOfFingers);
							// A finger count with no registrations throws before any message is
							// sent.
							if(registrations==null){
								throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
							}
							for (int k =0; k<registrations.size(); k++){
								GestureCallback g = ((GestureWrapper)registrations.valueAt(k)).listener;
								// The scroll setup lives under the velocity suffix. The first
								// registration without one throws, after earlier ones have queued
								// all their phases.
								LuaTable gestureParams = (LuaTable)g.tables.get(GestureCallback.VELOCITY_SUFFIX);
								
								
								if (gestureParams == null) {
									throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
								}
								
								Function action = (Function) g.callbacks.get(GestureCallback.VELOCITY_SUFFIX);
								if(action == null) {
									throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
								}
								
								if(beginTable != null)
								{
									int nr_Fingers = 1;
									int gestureState = 1;
									
									Double[] point = new Double[nr_Fingers*2];
									// velocity and translation always hold an x then a y, and
									// default to 0.0 each.
									Double[] velocity = new Double[2];
									Double[] translation = new Double[2];
									
									LuaTable gestureDataTable = beginTable;
									
									// The for loop covers only the point line. The velocity and
									// translation zeros after it run once, which is enough because
									// each array has exactly two entries.
									for (int i2 = 0; i2<nr_Fingers*2; i2++)
										point[i2] = 0.0;
										velocity[0] = 0.0;
										velocity[1] = 0.0;
										translation[0] = 0.0;
										translation[1] = 0.0;
									Object gesturePoint = gestureDataTable.getTable("point");
									LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null;
									
									if(point_table != null){
										point[0] = (Double)point_table.list.get(0);
										point[1] = (Double)point_table.list.get(1);
									}
									// Like point, velocity reads the first two list entries of its
									// table, which must be Double.
									Object velocity_parameter = gestureDataTable.getTable("velocity");
									LuaTable velocity_table = velocity_parameter != LuaNil.nil ? (LuaTable)velocity_parameter : null;
									
									if(velocity_table != null)
									{
										velocity[0] = (Double)velocity_table.list.get(0);
										velocity[1] = (Double)velocity_table.list.get(1);
									}
									// translation follows the same rule; an absent key leaves 0.0,
									// 0.0.
									Object translation_parameter = gestureDataTable.getTable("translation");
									LuaTable translation_table = translation_parameter != LuaNil.nil ? (LuaTable)translation_parameter : null;
									
									if(translation_table != null)
									{
										translation[0] = (Double)translation_table.list.get(0);
										translation[1] = (Double)translation_table.list.get(1);
									}
									
									LuaTable eventObj = new LuaTable();
									
									// Stored as an int here, while fireScale stores gestureState
									// as a double.
									eventObj.setTable("gestureState", gestureState);
									
									eventObj.setTable("gestureType", GestureCallback.VELOCITY_SUFFIX);
									
									// gestureParams was already checked non-null above, so the
									// setup is always attached.
									if (((gestureParams != null) || ((Object) gestureParams != LuaNil.nil)))
									{
										eventObj.setTable("gesturesetUpParams", gestureParams);
									}
									
									eventObj.setTable("gestureX", point[0]);
									eventObj.setTable("gestureY", point[1]);
									// Velocity passes through float, so 0.1 reaches the event as
									// about 0.10000000149011612. Translation values go in
									// unchanged.
									float sx = velocity[0].floatValue();
									float sy = velocity[1].floatValue();
									eventObj.setTable("velocityX", (double)sx);
									eventObj.setTable("velocityY", (double)sy);
									eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
									eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
									eventObj.setTable("translationX", translation[0]);
									eventObj.setTable("translationY", translation[1]);
									
									Serializable result = null;
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = action;
									Bundle userInfo = new Bundle(1);
									userInfo.putSerializable("key0", widget);
									userInfo.putSerializable("key1", eventObj);
									userInfo.putSerializable("key2", result);
									msg.setData(userInfo);
									
									KonyMain.getHandler().sendMessage(msg);
									
									// Every phase uses the same label, so begin, steps and end
									// cannot be told apart by the reported event.
									widget.reportUIEvent("Gesture", "SCROLL_"+numberOfFingers);
								} 
								
								if(stepTables != null)
								{
									Vector gestureDataTables = stepTables.list;
									
									// There is no continuousEvents check: three step tables give
									// three messages with state 2, each reported as SCROLL_ plus
									// the finger count.
									for (int i2 = 0; i2<gestureDataTables.size(); i2++)
									{
										
										int nr_Fingers = 1;
										int gestureState = 2;
										
										Double[] point = new Double[nr_Fingers*2];
										Double[] velocity = new Double[2];
										Double[] translation = new Double[2];
										
										// Each element of stepTables.list must be a LuaTable.
										LuaTable gestureDataTable = (LuaTable)gestureDataTables.get(i2);
										
										for (int i3 = 0; i3<nr_Fingers*2; i3++)
											point[i3] = 0.0;
											velocity[0] = 0.0;
											velocity[1] = 0.0;
											translation[0] = 0.0;
											translation[1] = 0.0;
										Object gesturePoint = gestureDataTable.getTable("point");
										LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null; 
										
										if(point_table != null){
											point[0] = (Double)point_table.list.get(0);
											point[1] = (Double)point_table.list.get(1);
											
										}
										Object velocity_parameter = gestureDataTable.getTable("velocity");
										LuaTable velocity_table = velocity_parameter != LuaNil.nil ? (LuaTable)velocity_parameter : null;
										
										if(velocity_table != null)
										{
											velocity[0] = (Double)velocity_table.list.get(0);
											velocity[1] = (Double)velocity_table.list.get(1);
										}
										Object translation_parameter = gestureDataTable.getTable("translation");
										LuaTable translation_table = translation_parameter != LuaNil.nil ? (LuaTable)translation_parameter : null;
										
										if(translation_table != null)
										{
											translation[0] = (Double)translation_table.list.get(0);
											translation[1] = (Double)translation_table.list.get(1);
										}
										
										LuaTable eventObj = new LuaTable();
										
										eventObj.setTable("gestureState", gestureState);
										
										eventObj.setTable("gestureType", GestureCallback.VELOCITY_SUFFIX);
										
										if (((gestureParams != null) || ((Object) gestureParams != LuaNil.nil)))
										{
											eventObj.setTable("gesturesetUpParams", gestureParams);
										}
										
										eventObj.setTable("gestureX", point[0]);
										eventObj.setTable("gestureY", point[1]);
										float sx = velocity[0].floatValue();
										float sy = velocity[1].floatValue();
										eventObj.setTable("velocityX", (double)sx);
										eventObj.setTable("velocityY", (double)sy);
										eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
										eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
										eventObj.setTable("translationX", translation[0]);
										eventObj.setTable("translationY", translation[1]);
										
										Serializable result = null;
										Message msg = Message.obtain();
										msg.what = 1;
										msg.obj = action;
										Bundle userInfo = new Bundle(1);
										userInfo.putSerializable("key0", widget);
										userInfo.putSerializable("key1", eventObj);
										userInfo.putSerializable("key2", result);
										msg.setData(userInfo);
										
										KonyMain.getHandler().sendMessage(msg);
										
									    widget.reportUIEvent("Gesture", "SCROLL_"+numberOfFingers);
									}
								} 
								
								// End phase with gestureState 3; it runs even when stepTables is
								// null.
								if(endTable != null)
								{
									int nr_Fingers = 1;
									int gestureState = 3;
									
									Double[] point = new Double[nr_Fingers*2];
									Double[] velocity = new Double[2];
									Double[] translation = new Double[2];
									
									LuaTable gestureDataTable = endTable;
									
									for (int i3 = 0; i3<nr_Fingers*2; i3++)
										point[i3] = 0.0;
										velocity[0] = 0.0;
										velocity[1] = 0.0;
										translation[0] = 0.0;
										translation[1] = 0.0;
									Object gesturePoint = gestureDataTable.getTable("point");
									LuaTable point_table = gesturePoint != LuaNil.nil ? (LuaTable)gesturePoint : null;
									
									if(point_table != null){
										point[0] = (Double)point_table.list.get(0);
										point[1] = (Double)point_table.list.get(1);
									}
									Object velocity_parameter = gestureDataTable.getTable("velocity");
									LuaTable velocity_table = velocity_parameter != LuaNil.nil ? (LuaTable)velocity_parameter : null;
									
									if(velocity_table != null)
									{
										velocity[0] = (Double)velocity_table.list.get(0);
										velocity[1] = (Double)velocity_table.list.get(1);
									}
									Object translation_parameter = gestureDataTable.getTable("translation");
									LuaTable translation_table = translation_parameter != LuaNil.nil ? (LuaTable)translation_parameter : null;
									
									if(translation_table != null)
									{
										translation[0] = (Double)translation_table.list.get(0);
										translation[1] = (Double)translation_table.list.get(1);
									}
									
									LuaTable eventObj = new LuaTable();
									eventObj.setTable("gestureState", gestureState);
									
									eventObj.setTable("gestureType", GestureCallback.VELOCITY_SUFFIX);
									
									if (((gestureParams != null) || ((Object) gestureParams != LuaNil.nil)))
									{
										eventObj.setTable("gesturesetUpParams", gestureParams);
									}
									
									eventObj.setTable("gestureX", point[0]);
									eventObj.setTable("gestureY", point[1]);
									float sx = velocity[0].floatValue();
									float sy = velocity[1].floatValue();
									eventObj.setTable("velocityX", (double)sx);
									eventObj.setTable("velocityY", (double)sy);
									eventObj.setTable("widgetWidth",(double)widget.getWidget().getWidth());
									eventObj.setTable("widgetHeight",(double)widget.getWidget().getHeight());
									eventObj.setTable("translationX", translation[0]);
									eventObj.setTable("translationY", translation[1]);
									
									Serializable result = null;
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = action;
									Bundle userInfo = new Bundle(1);
									userInfo.putSerializable("key0", widget);
									userInfo.putSerializable("key1", eventObj);
									userInfo.putSerializable("key2", result);
									msg.setData(userInfo);
									
									KonyMain.getHandler().sendMessage(msg);
									
								    // Reported after the message is queued, as in tap and swipe.
								    widget.reportUIEvent("Gesture", "SCROLL_"+numberOfFingers);
								}
							
							
							
							}
						}
					}
				}
			});
		
			// Resumes once the runnable's block ends, normally or by a throw.
			lock.wait();
		}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			// The wrapper's name here is jasmineException, while the other methods' wrappers use
			// Jasmine Exception, so callers matching on it see different names.
			throw new LuaError(200,"jasmineException", e.toString());
		}
	}
	
}
