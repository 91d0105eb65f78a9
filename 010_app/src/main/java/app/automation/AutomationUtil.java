/*
 * Helpers shared by the automation script libraries: they find widgets, turn script path tables
 * into Java arrays, split indexed paths, build touch events and post gesture messages. Only the
 * instance methods keep state. invokeBlocking sets busy, posts a WidgetLookupTask to the main
 * handler, and sleeps in 500 ms steps until that task clears busy and fills result. Because busy
 * and result are shared fields, one AutomationUtil can run only one lookup at a time. The caller
 * must not be the thread that runs the posted task, or the wait loop never ends.
 */
package app.automation;

import com.solvavo.api.util.ScaleGestureHandler;

import com.solvavo.api.util.GestureCallback;

import com.solvavo.api.ui.ContainerWidget;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public final class AutomationUtil {
	/**
	 * Set true before the lookup is posted and cleared by WidgetLookupTask.run; the polling loop
	 * in invokeBlocking waits on this field.
	 */
	boolean busy = false;
	Object result;
	
	public final Object invokeWithArgs(ArrayList list){
		return invokeBlocking(list.toArray(new Object[list.size()]));
	}
	
	// Posts the widget lookup to the UI thread and polls until it has finished.
	private Object invokeBlocking(final Object[] args) {
		busy = true;
		result = null;
		
		KonyMain.getMainHandler().post(new WidgetLookupTask(this, args));
		
		// The loop checks busy at most every 500 ms, so a lookup returns up to about half a second
		// after the task finishes. An interrupt is printed and the loop keeps waiting.
		while (busy){
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public final LuaWidget findWidget(Object[] args){
		LuaWidget luaWidget = null;
		
		// A ContainerWidget first argument is walked table by table from that widget; a String first argument
		// goes through the script lookup instead. Any other type returns null.
		if ((args[0] instanceof com.solvavo.api.ui.ContainerWidget)){
			luaWidget = (com.solvavo.api.ui.ContainerWidget)args[0];
			if (luaWidget != null) {
				for (int i=1; i<args.length; i++){
					// Each later argument is a key into the previous widget's table; for example,
					// {form, "box", "btn"} resolves to form.box.btn. Every intermediate value must
					// be a LuaWidget for the next lookup to work.
					luaWidget = (LuaWidget)luaWidget.getTable(args[i]);
				}
			}
		} else if ((args[0] instanceof String)) {
			luaWidget = (LuaWidget)invokeBlocking(args);
		} 
		
		return luaWidget;
	}
	
	
	/**
	 * Returns a new array one longer than objs, with prepend in slot 0; for example, prependArg(w,
	 * {"a","b"}) gives {w, "a", "b"}. It roots a trailing path at a widget that was found by
	 * index.
	 */
	public static Object[] prependArg (Object prepend, String[] objs) {
		Object[] objs2 = new Object[objs.length + 1];
		objs2[0] = prepend;
		for (int i=0, j=1; i<objs.length; i++, j++){
			objs2[j] = objs[i];
		}
		return objs2;
	}
	
	public static int indexOfBracket (String[] objs) {
		for (int i=0; i<objs.length; i++){
			if (objs[i].contains("[")){
				return i;
			}
		}
		
		return -1;
	}
	
	// Splits a path like {"a", "b[1,2]", "c"} into the leading path, the bracketed indices and the trailing path.
	public static Object[] parseIndexedPath(String[] objs, int bracketIndex) {
		int i = 0;
		int j;
		Object[] result = new Object[3];
		
		//segment 1
		LuaTable lua1 = new LuaTable();
		for (;i<bracketIndex;i++){
			lua1.add(objs[i]);
		}
		// The element that holds the bracket adds its name before '[' to the first segment, so
		// {"a","b[1,2]","c"} with bracketIndex 1 gives {"a","b"}.
		String item = objs[i];
		String[] tokens = item.split("\\[");
		lua1.add(tokens[0]);
		result[0] = lua1;
		
		//segment 2
		LuaTable lua2 = new LuaTable();
		// The text between '[' and ']' is split on commas and each part is parsed as a double,
		// giving {1.0, 2.0} for "b[1,2]". A part that is not a number throws
		// NumberFormatException. The elements after the bracketed one form the third segment,
		// which is empty when the bracket is last.
		String temp = tokens[1].split("\\]")[0];
		tokens = temp.split("\\,");

		for (j=0;j<tokens.length;j++){
			lua2.add((double)Double.parseDouble(tokens[j]));
		}
		result[1] = lua2;
		
		//segment 3
		LuaTable lua3 = new LuaTable();
		for (j=i+1;j<objs.length;j++){
			lua3.add(objs[j]);
		}
		result[2] = lua3;
		
		return result;
	}
	
	public static String[] toStringArray(Object obj){
		LuaTable lua = (LuaTable)obj;		
		// Only the table's array part is read, and each entry goes through toString, so a number
		// entry 3 comes out as "3.0".
		Vector list = lua.list;
		
		String[] result = new String[list.size()];
		for (int i=0; i<list.size(); i++){
			result[i] = list.get(i).toString();
		}
		
		return result;
		
	}
	
	/**
	 * The down and up events share one downTime and the same view-local point, so the view sees a
	 * single tap with no movement in between.
	 */
	public static void tap(final View view, final float x, final float y) {
		long downTime = SystemClock.uptimeMillis();

		MotionEvent eventDown = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(eventDown);
		MotionEvent eventUp = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(eventUp);
	}
	
	public static void swipe(final View view, final float fromX, final float fromY, final float toX, final float toY, final int duration, final long downTime) {
		final float stepNum = 1;
		final float stepX = (toX - fromX) / stepNum;
		final float stepY = (toY - fromY) / stepNum;
		float x = fromX;
		float y = fromY;

		// Because stepNum is 1, this loop runs once and dispatches a single ACTION_MOVE at (toX,
		// toY); no down or up event is sent here.
		for (int i=0; i<1; i++){
			x += stepX;
			y += stepY;
			MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
	        view.dispatchTouchEvent(event);
		}
	
	}
	
	/**
	 * Builds a scroll event table from the start position, the deltas as translation, the velocity
	 * narrowed to float and then widened back to double, and the widget's current size. It then
	 * sends the table in a message with what = 1 and the script function as obj, and reports
	 * SCROLL_<reportNum>.
	 */
	public static void sendScrollGesture(LuaWidget instance, Function luaSubExternalMsgs, Object callBackParams, Double[] startPos, Double[] deltas, Double[] velocity, int gestureState, int reportNum) {
		LuaTable ragsmleTable = new LuaTable();
		ragsmleTable.setTable("gestureState", gestureState);
		ragsmleTable.setTable("gestureType", GestureCallback.VELOCITY_SUFFIX);
		if (callBackParams != null || (Object)callBackParams != LuaNil.nil) {
			 ragsmleTable.setTable("gesturesetUpParams", callBackParams);
		}
		ragsmleTable.setTable("gestureX", startPos[0]);
		ragsmleTable.setTable("gestureY", startPos[1]);
 		float xVelos = velocity[0].floatValue();
 		float yVelos = velocity[1].floatValue();
 		ragsmleTable.setTable("velocityX", (double) xVelos);
 		ragsmleTable.setTable("velocityY", (double) yVelos);
		View tempView = (View)instance.getWidget();
		ragsmleTable.setTable("widgetWidth", (double) tempView.getWidth());
		ragsmleTable.setTable("widgetHeight", (double) tempView.getHeight());
		ragsmleTable.setTable("translationX", deltas[0]);
		ragsmleTable.setTable("translationY", deltas[1]);
		
		Message message = null;
		message = Message.obtain();
		message.what = 1;
		message.obj = luaSubExternalMsgs;

		Bundle data = new Bundle(1);
		// Keys key0..key2 carry the widget, the event table and a null third value to the handler
		// behind KonyMain.getHandler().
		data.putSerializable("key" + (int) 0, instance);
		data.putSerializable("key" + (int) 1, ragsmleTable);
		data.putSerializable("key" + (int) 2, null);
		
		message.setData(data);
		KonyMain.getHandler().sendMessage(message);
		
		instance.reportUIEvent("Gesture", "SCROLL_" + reportNum);
	}
	
	/**
	 * Sends the same message shape as sendScrollGesture, but the table carries scale and
	 * gestureState. A report is made only for states 1, 2 and 3 (SCALEBEGIN_2, SCALE_2,
	 * SCALEEND_2); any other state is posted without a report.
	 */
	public static void sendScaleGesture(LuaWidget instance, Function luaSubExternalMsgs, Object callBackParams, Double[] startPos, float scaleVal, int gestureState) {
		LuaTable ragsmleTable = new LuaTable();
		ragsmleTable.setTable("gestureType", ScaleGestureHandler.SCALE_GESTURE_KEY);
		ragsmleTable.setTable("arams", callBackParams);
		ragsmleTable.setTable("gestureX", startPos[0]);
		ragsmleTable.setTable("gestureY", startPos[1]);
		ragsmleTable.setTable("widgetWidth", (double) instance.getWidget().getWidth());
		ragsmleTable.setTable("widgetHeight", (double) instance.getWidget().getHeight());
		ragsmleTable.setTable("gestureState", (double) gestureState);
		ragsmleTable.setTable("scale", (double) scaleVal);

		Message message = null;
		message = Message.obtain();
		message.what = 1;
		message.obj = luaSubExternalMsgs;

		Bundle data = new Bundle(1);
		data.putSerializable("key" + (int) 0, instance);
		data.putSerializable("key" + (int) 1, ragsmleTable);
		data.putSerializable("key" + (int) 2, null);
		
		message.setData(data);
		KonyMain.getHandler().sendMessage(message);
		
		if (gestureState == 1) {
			 instance.reportUIEvent("Gesture", "SCALEBEGIN_2");
		} else if (gestureState == 2) {
			instance.reportUIEvent("Gesture", "SCALE_2");
		} else if (gestureState == 3) {
			instance.reportUIEvent("Gesture", "SCALEEND_2");
		} 
	}
	
	// Converts a (section, row) pair into a flat row index, or -1 if the row does not exist.
	public static int computeFlatIndex(Vector legacyContainer, int group, int indexInGroup){
		int flatIndex = 0;
		// Adds up the row counts of every section before group. For example, sections with 3 and 4
		// rows, group 2 and indexInGroup 1 give 3 + 4 + 1 = 8.
		for (int i=0; i<legacyContainer.size() && i<group; i++){
			SectionModel sectionModel = (SectionModel)legacyContainer.get(i);
			flatIndex += sectionModel.getRows().size();
		}
		
		// A null section, or an indexInGroup not below that section's row count, returns -1. A
		// group index at or past the container size throws from Vector.get.
		if (legacyContainer.get(group)==null || ((SectionModel)legacyContainer.get(group)).getRows().size() <= indexInGroup)
			return -1;
		
		flatIndex += indexInGroup;
		
		return flatIndex;
	}
}
