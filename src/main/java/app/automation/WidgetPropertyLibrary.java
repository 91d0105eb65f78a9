/*
 * Exposes property reads and gestures to Lua for the widget at a path. getProperty and
 * getWidgetProperty return values from PropertyAccess. touch and the four-argument scroll pass
 * start, waypoint and end points to TouchControl.performGesture. The two-argument scroll and
 * canScroll pass a number to ViewGestures. The path is parsed once up front and shared by all
 * cases, and each command that passes validation sleeps for the poll interval before returning its
 * result or null.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class WidgetPropertyLibrary implements Library {

	private static String[] methodNames;

	static {
		// Case numbers 0 to 4 in execute follow this order.
		WidgetPropertyLibrary.methodNames = new String[] {
			"getProperty",
			"getWidgetProperty",
			"touch",
			"scroll",
			"canScroll"
		};
	}

	@Override
	public final String[] getMethods() {
		return WidgetPropertyLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int commandIndex, final Object[] inputParams) {
		Object[] outputParam = null;
		// The path is parsed only when inputParams[0] is a table; otherwise the checks below raise
		// error 100.
		final String[] path = (inputParams.length > 0 && inputParams[0] instanceof LuaTable) ? ArgumentParser.toStringArray(inputParams[0]) : null;
		switch (commandIndex) {
			// getProperty
			case 0: {
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					// getProperty and getWidgetProperty differ only in which PropertyAccess reader
					// they call; both return its result to Lua.
					outputParam = PropertyAccess.getViewProperty(path, (String)inputParams[1]);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// getWidgetProperty
			case 1: {
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof String)) {
					outputParam = PropertyAccess.getTableProperty(path, (String)inputParams[1]);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Touch Gesture
			case 2: {
				if ((inputParams.length == 4) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof LuaTable) && (inputParams[2] != LuaNil.nil) &&
					(inputParams[2] instanceof LuaTable) && (inputParams[3] != LuaNil.nil) &&
					(inputParams[3] instanceof LuaTable)) {
					// The second and fourth tables hold the start and end points; only the first
					// two list entries of each are read, and each must be a Double.
					final Vector startCoords = ((LuaTable)inputParams[1]).list;
					// The waypoint list is passed to performGesture as a Vector without
					// conversion.
					final Vector waypoints = ((LuaTable)inputParams[2]).list;
					final Vector endCoords = ((LuaTable)inputParams[3]).list;
					// Each point holds two floats taken in list order, so {10, 20} gives
					// startPoint[0] = 10 and startPoint[1] = 20.
					final float[] startPoint = new float[2];
					final float[] endPoint = new float[2];
					int index = 0;
					while (index < 2) {
						startPoint[index] = ((Double)startCoords.get(index)).floatValue();
						endPoint[index] = ((Double)endCoords.get(index)).floatValue();
						++index;
					}
					TouchControl.performGesture(path, startPoint, waypoints, endPoint);
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// Scroll Gesture
			case 3: {
				// The four-argument form runs the same gesture as touch, while a path plus a
				// number selects the ViewGestures scroll instead.
				if ((inputParams.length == 4) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof LuaTable) && (inputParams[2] != LuaNil.nil) &&
					(inputParams[2] instanceof LuaTable) && (inputParams[3] != LuaNil.nil) &&
					(inputParams[3] instanceof LuaTable)) {
					final Vector startCoords = ((LuaTable)inputParams[1]).list;
					final Vector waypoints = ((LuaTable)inputParams[2]).list;
					final Vector endCoords = ((LuaTable)inputParams[3]).list;
					final float[] startPoint = new float[2];
					final float[] endPoint = new float[2];
					int index = 0;
					while (index < 2) {
						startPoint[index] = ((Double)startCoords.get(index)).floatValue();
						endPoint[index] = ((Double)endCoords.get(index)).floatValue();
						++index;
					}
					TouchControl.performGesture(path, startPoint, waypoints, endPoint);
				} else if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof Double)) {
					// The number is truncated by intValue, so 2.9 becomes 2.
					automation.ViewGestures.scrollInDirection(path, ((Double)inputParams[1]).intValue());
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			// canScroll
			case 4: {
				if ((inputParams.length == 2) && (inputParams[0] != LuaNil.nil) &&
					(inputParams[0] instanceof LuaTable) && (inputParams[1] != LuaNil.nil) &&
					(inputParams[1] instanceof Double)) {
					// canScroll returns ViewGestures' result to Lua; the numeric argument is
					// truncated to an int first.
					outputParam = automation.ViewGestures.canScrollInDirection(path, ((Double)inputParams[1]).intValue());
				} else {
					throw new LuaError(100, "Error", "syntax error");
				}
				break;
			}
			default: {
				break;
			}
		}
		automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
		// This is null for touch and scroll, and holds a result for getProperty, getWidgetProperty
		// and canScroll.
		return outputParam;
	}

}
