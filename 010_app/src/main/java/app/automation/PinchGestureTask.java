/*
 * Replays a recorded pinch on a ContainerWidget by sending a start sample, the move samples and an
 * end sample to the scale callback of each recognizer in scaleGestures under key 1. Each sample is
 * a LuaTable holding gestureX, gestureY and scale, passed to AutomationUtil.sendScaleGesture
 * together with a phase number. Recognizers missing a parameter table or a callback under
 * SCALE_GESTURE_KEY are skipped. The driver is notified at the end for any widget type.
 */
package app.automation;

import com.solvavo.api.util.ScaleGestureHandler;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScaleGestureWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class PinchGestureTask implements Runnable {
	PinchGestureTask(AutomationDriver driver, LuaWidget widget,
			LuaTable start, Vector moves, LuaTable end) {
		this.host = driver;
		this.widget = widget;
		this.gestureTable = start;
		this.tableList = moves;
		this.endTable = end;
	}

	private LuaWidget widget;
	private LuaTable gestureTable;
	private Vector tableList;
	private LuaTable endTable;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof ContainerWidget) {
			// The key is fixed at 1, so recognizers stored under any other key are not replayed.
			SparseArray gestureTable = (SparseArray) ((ContainerWidget) this.widget).scaleGestures.get(1);
			for (int i = 0; i < gestureTable.size(); i++) {
				ScaleGestureWrapper gr = (ScaleGestureWrapper) gestureTable.valueAt(i);
				ScaleGestureHandler handler = gr.listener;
				LuaTable paramTable = (LuaTable) handler.gestureParams
						.get(ScaleGestureHandler.SCALE_GESTURE_KEY);
				if (paramTable != null) {
					Function func = (Function) handler.listeners
							.get(ScaleGestureHandler.SCALE_GESTURE_KEY);

					if (func != null) {
						// phase 1 is the start, 2 each move and 3 the end
						Double[] g1 = new Double[2];
						g1[0] = (Double) this.gestureTable.getTable("gestureX");
						g1[1] = (Double) this.gestureTable.getTable("gestureY");
						// The Double scale is narrowed to float before sending, so values with
						// more precision than a float are rounded.
						float s1 = ((Double) this.gestureTable.getTable("scale"))
								.floatValue();
						AutomationUtil.sendScaleGesture(this.widget, func,
								paramTable, g1, s1, 1);

						// With an empty move Vector, each callback gets two calls, phase 1 then
						// phase 3.
						for (int j = 0; j < this.tableList.size(); j++) {
							LuaTable table = (LuaTable) this.tableList.get(j);
							g1[0] = (Double) table.getTable("gestureX");
							g1[1] = (Double) table.getTable("gestureY");
							s1 = ((Double) table.getTable("scale")).floatValue();
							AutomationUtil.sendScaleGesture(this.widget,
									func, paramTable, g1, s1, 2);
						}

						g1[0] = (Double) this.endTable.getTable("gestureX");
						g1[1] = (Double) this.endTable.getTable("gestureY");
						float s2 = ((Double) this.endTable.getTable("scale"))
								.floatValue();
						AutomationUtil.sendScaleGesture(this.widget, func,
								paramTable, g1, s2, 3);
					}
				}
			}
		}
		this.host.onAutomatedEventCompletion();
	}
}
