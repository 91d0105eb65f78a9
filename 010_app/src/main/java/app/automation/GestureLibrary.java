/*
 * Implements the tap, swipe, longPress, pinch and pan gestures. The widget path is always taken
 * from the first argument before the method id is examined. The first three gestures read an
 * options table whose point, fingers, taps or swipeDirection entries are each optional. The last
 * two pass their raw table arguments, plus the list part of the third argument, to the driver's
 * drag methods. Every call ends with a poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class GestureLibrary implements Library {

	private static String methodNames[] = { "tap", "swipe", "longPress",
			"pinch", "pan" };

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {
		// This conversion is done once for all cases, ahead of each case's own argument checks.
		final String[] widgetPath = AutomationUtil
				.toStringArray(params[0]);
		LuaTable options, pointTable;
		Vector<?> vector;
		switch (methodId) {
		case 0:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {

				// Both slots stay null when options has no point entry, and the array is passed on
				// in that state.
				Double[] arPoint = new Double[2];
				// When options omit them, a tap uses one finger and one tap.
				int numFingers=1;
				int taps=1;
				options = (LuaTable) params[1];

				if (options.getTable("point") != LuaNil.nil) {
					pointTable = (LuaTable) options.getTable("point");
					// Only the first two list entries are read, and each must be a Double, so
					// {100, 200} gives [100.0, 200.0].
					arPoint[0] = (Double) pointTable.list.get(0);
					arPoint[1] = (Double) pointTable.list.get(1);
				}
				if(options.getTable("fingers")!= LuaNil.nil)
					numFingers = ((Double)options.getTable("fingers")).intValue();
				if(options.getTable("taps")!= LuaNil.nil)
					taps = ((Double)options.getTable("taps")).intValue();

				// A tap goes to setWidgetRangeValuesAlt, while a swipe goes to
				// setWidgetRangeValues with the same kind of arguments.
				AutomationLibrary.engine.setWidgetRangeValuesAlt(widgetPath, arPoint,numFingers,taps);
			}
			break;
		case 1:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {

				Double[] arPoint = new Double[2];
				int numFingers=1;
				// swipeDirection is read as a number and is 0 when omitted; 2.0 becomes 2.
				int numSwipes=0;
				options = (LuaTable) params[1];

				if (options.getTable("point") != LuaNil.nil) {
					pointTable = (LuaTable) options.getTable("point");
					arPoint[0] = (Double) pointTable.list.get(0);
					arPoint[1] = (Double) pointTable.list.get(1);
				}
				if(options.getTable("fingers")!= LuaNil.nil)
					numFingers = ((Double)options.getTable("fingers")).intValue();
				if(options.getTable("swipeDirection")!= LuaNil.nil)
					numSwipes = ((Double)options.getTable("swipeDirection")).intValue();

				AutomationLibrary.engine.setWidgetRangeValues(widgetPath, arPoint, numFingers,numSwipes);
			}

			break;
		case 2:
			// kony.automation.longPress(widgetPath, {point})
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {

				Double[] arPoint = new Double[2];
				options = (LuaTable) params[1];

				if (options.getTable("point") != LuaNil.nil) {
					pointTable = (LuaTable) options.getTable("point");
					arPoint[0] = (Double) pointTable.list.get(0);
					arPoint[1] = (Double) pointTable.list.get(1);
				}
				AutomationLibrary.engine.setWidgetValues(widgetPath, arPoint);
			}
			break;
		case 3:
			// For pan, params[1] and params[3] are cast to LuaTable and params[2] must be a table,
			// with no count or nil checks.
			vector = ((LuaTable) params[2]).list;

			AutomationLibrary.engine.dragWithStepsAlt(widgetPath, (LuaTable) params[1], vector, (LuaTable) params[3]);

			break;
		case 4:
			vector = ((LuaTable) params[2]).list;

			// Pinch additionally needs a fifth numeric argument, truncated to an int direction, so
			// 1.0 becomes 1.
			final int direction = ((Double) params[4]).intValue();
			AutomationLibrary.engine.dragWithSteps(widgetPath, (LuaTable) params[1], vector, (LuaTable) params[3],
					direction);
			break;

		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
