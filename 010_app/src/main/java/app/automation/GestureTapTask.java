/*
 * Builds a LuaTable describing a single or double tap for each recognizer under the given index
 * that has a parameter table and a callback for that tap kind. Each callback is posted to the main
 * handler inside a Message rather than called directly. For a single tap, performClick is also run
 * on the native view. A reportUIEvent naming the tap follows each post.
 */
package app.automation;

import com.solvavo.api.util.GestureCallback;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Replays a tap or double tap on every recognizer registered at this index, then releases the
 * driver even when the widget is not a ContainerWidget.
 */
final class GestureTapTask implements Runnable {
	GestureTapTask(AutomationDriver driver, LuaWidget widget,
			int context, int tapCount, Double[] position) {
		this.host = driver;
		this.widget = widget;
		this.index = context;
		this.tapType = tapCount;
		this.gesturePos = position;
	}

	private AutomationDriver host;
	private LuaWidget widget;
	private int index;
	private int tapType;
	private Double[] gesturePos;

	@Override
	public final void run() {
		if (this.widget instanceof ContainerWidget) {
			View button = (View) this.widget.getWidget();
			SparseArray gestureTable = (SparseArray) ((ContainerWidget) this.widget).touchGestures.get(this.index);
			for (int i = 0; i < gestureTable.size(); i++) {
				GestureWrapper gr = (GestureWrapper) gestureTable.valueAt(i);
				GestureCallback handler = gr.listener;
				// a tap type of 1 is a single tap, any other value a double tap
				final int gesture = (this.tapType == 1) ? GestureCallback.TAP_SINGLE_SUFFIX
						: GestureCallback.TAP_MULTI_SUFFIX;
				LuaTable paramTable = (LuaTable) handler.tables.get(gesture);
				if (paramTable != null) {
					Function func = (Function) handler.callbacks.get(gesture);
					if (func != null) {
						// The table carries the gesture kind, the recognizer's setup parameters,
						// the tap position and the view's current width and height.
						LuaTable gestureTable1 = new LuaTable();
						gestureTable1.setTable("gestureType", Double
								.valueOf(gesture));
						gestureTable1.setTable("gesturesetUpParams", paramTable);
						// gesturePos must hold at least two entries, x first and then y.
						gestureTable1.setTable("gestureX", this.gesturePos[0]);
						gestureTable1.setTable("gestureY", this.gesturePos[1]);
						// Only a single tap clicks the native view; a double tap reaches the
						// callback alone.
						if (gesture == GestureCallback.TAP_SINGLE_SUFFIX
								.intValue())
							button.performClick();
						gestureTable1.setTable("widgetWidth", Double
								.valueOf(button.getWidth()));
						gestureTable1.setTable("widgetHeight", Double
								.valueOf(button.getHeight()));

						// The Message has what set to 1 and obj set to the Function, and carries
						// the widget, the tap table and null under key0, key1 and key2. The
						// callback runs only when the handler processes it.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = func;
						Bundle args = new Bundle(1);
						args.putSerializable("key0", this.widget);
						args.putSerializable("key1", gestureTable1);
						args.putSerializable("key2", null);
						msg.setData(args);
						KonyMain.getHandler().sendMessage(msg);
						// The index becomes a suffix of the reported name, so index 2 gives TAP_2
						// or DOUBLETAP_2.
						if (gesture == GestureCallback.TAP_SINGLE_SUFFIX
								.intValue())
							this.widget.reportUIEvent("Gesture", "TAP_"
									+ this.index);
						else if (gesture == GestureCallback.TAP_MULTI_SUFFIX
								.intValue())
							this.widget.reportUIEvent("Gesture", "DOUBLETAP_"
									+ this.index);
					}
				}
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
