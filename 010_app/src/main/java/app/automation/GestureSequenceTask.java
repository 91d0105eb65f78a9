/*
 * Replays a recorded scroll gesture on a ContainerWidget by feeding a start sample, a list of move
 * samples and an end sample to the velocity callback of each recognizer stored under the given
 * index in touchGestures. Each sample is a LuaTable whose gestureX, gestureY, velocityX,
 * velocityY, translationX and translationY values are unpacked into two-element arrays and passed
 * to AutomationUtil.sendScrollGesture with a phase number. Recognizers without a velocity
 * parameter table or callback are skipped. Completion is reported to the driver after all
 * recognizers, or straight away for other widget types.
 */
package app.automation;

import com.solvavo.api.util.GestureCallback;

import android.util.SparseArray;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.GestureWrapper;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class GestureSequenceTask implements Runnable {
	GestureSequenceTask(AutomationDriver driver, LuaWidget widget,
			int index, LuaTable start, Vector moves, LuaTable end) {
		this.host = driver;
		this.widget = widget;
		// Selects which entry of touchGestures is replayed, and is also passed on to each
		// sendScrollGesture call.
		this.index = index;
		this.gestureTable = start;
		this.tableList = moves;
		this.endTable = end;
	}

	private LuaWidget widget;
	private int index;
	private LuaTable gestureTable;
	private Vector tableList;
	private LuaTable endTable;
	private AutomationDriver host;

	@Override
	public final void run() {
		if (this.widget instanceof ContainerWidget) {
			// The index must already have recognizers registered, because the looked-up entry is
			// used without a null check.
			SparseArray gestureTable = (SparseArray) ((ContainerWidget) this.widget).touchGestures.get(this.index);
			for (int i = 0; i < gestureTable.size(); i++) {
				GestureWrapper gr = (GestureWrapper) gestureTable.valueAt(i);
				GestureCallback handler = gr.listener;
				LuaTable paramTable = (LuaTable) handler.tables
						.get(GestureCallback.VELOCITY_SUFFIX);
				if (paramTable != null) {
					Function func = (Function) handler.callbacks
							.get(GestureCallback.VELOCITY_SUFFIX);
					if (func != null) {

						// phase 1 is the start, 2 each move and 3 the end
						Double[] g1 = new Double[2];
						// Index 0 of g1, g1V and g1T holds the x component and index 1 the y
						// component; the same three arrays are refilled for every sample.
						Double[] g1V = new Double[2];
						Double[] g1T = new Double[2];
						// Each sample field must hold a Double, or the cast fails.
						g1[0] = (Double) this.gestureTable.getTable("gestureX");
						g1[1] = (Double) this.gestureTable.getTable("gestureY");
						g1V[0] = (Double) this.gestureTable
								.getTable("velocityX");
						g1V[1] = (Double) this.gestureTable
								.getTable("velocityY");
						g1T[0] = (Double) this.gestureTable
								.getTable("translationX");
						g1T[1] = (Double) this.gestureTable
								.getTable("translationY");
						AutomationUtil.sendScrollGesture(this.widget, func,
								paramTable, g1, g1T, g1V, 1, this.index);

						// Moves are sent in Vector order, so an empty Vector gives only two calls
						// per recognizer: phase 1, then phase 3.
						for (int j = 0; j < this.tableList.size(); j++) {
							LuaTable table = (LuaTable) this.tableList.get(j);
							g1[0] = (Double) table.getTable("gestureX");
							g1[1] = (Double) table.getTable("gestureY");
							g1V[0] = (Double) table.getTable("velocityX");
							g1V[1] = (Double) table.getTable("velocityY");
							g1T[0] = (Double) table.getTable("translationX");
							g1T[1] = (Double) table.getTable("translationY");
							AutomationUtil.sendScrollGesture(this.widget,
									func, paramTable, g1, g1T, g1V, 2, this.index);
						}

						g1[0] = (Double) this.endTable.getTable("gestureX");
						g1[1] = (Double) this.endTable.getTable("gestureY");
						g1V[0] = (Double) this.endTable.getTable("velocityX");
						g1V[1] = (Double) this.endTable.getTable("velocityY");
						g1T[0] = (Double) this.endTable
								.getTable("translationX");
						g1T[1] = (Double) this.endTable
								.getTable("translationY");
						AutomationUtil.sendScrollGesture(this.widget, func,
								paramTable, g1, g1T, g1V, 3, this.index);
					}
				}
			}
		}
		// Reached for any widget type, so the driver is notified even when nothing was sent.
		this.host.onAutomatedEventCompletion();
	}
}
