/*
 * Provides general widget automation commands: reading a property in two ways, injecting a touch
 * along a path, scrolling either by dragging through points or in a direction, and testing whether
 * a scroll is possible. execute decodes the script arguments, turning tables of numbers into float
 * pairs, and passes them with the widget path to TouchInjector or ViewGestures. getProperty,
 * getWidgetProperty and canScroll return the helper's array; touch, scroll and unknown names
 * return null.
 */
package app.ar;

import automation.AutomationUtil;
import automation.AutomationWaits;
import automation.AutomationWidgetQuery;
import automation.TouchInjector;
import automation.ViewGestures;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class WidgetAutomationLib extends JSLibrary {

	/**
	 * Returns the namespace of Library. kony.automation represents automation mobile framework
	 */
	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	/**
	 * Executes the given automation command
	 */
	@Override
	public Object[] execute(String eventName, Object[] args) {

		Object[] resultArray = null;

		// Filled only by the touch and scroll cases; a gesture argument left unset stays null when
		// passed on.
		Vector<Object> coordinates = null;
		float[] source = null;
		float[] destination = null;
		// The path is converted once, before dispatch, and is shared by the gesture cases below; it
		// is converted only when the first argument is a table, as the checks below require.
		String[] widgetPath = (args.length > 0 && args[0] instanceof LuaTable) ? AutomationUtil.tableToStringArray(args[0]) : null;

		switch (eventName.intern()) {

		case "getProperty":

			if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof String)) {
				LuaError error = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
				throw error;
			} else {
				String[] viewPath = AutomationUtil.tableToStringArray(args[0]);
				String propName = (String) args[1];
				resultArray = AutomationWidgetQuery.getWidgetProperty(viewPath, propName);
			}

			break;

		// Takes the same arguments as getProperty and differs only in which AutomationWidgetQuery
		// method answers; the resulting array goes back to the script.
		case "getWidgetProperty":

			if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof String)) {
				LuaError error = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
				throw error;
			} else {
				String[] viewPath = AutomationUtil.tableToStringArray(args[0]);
				String propName = (String) args[1];
				resultArray = AutomationWidgetQuery.getPropertyFromJs(viewPath, propName);
			}

			break;

		case "touch":

			// touch needs four arguments but checks only the path; the other three are optional,
			// and any that is not a LuaTable is passed on as null.
			if (args.length != 4 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				LuaError exception = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.touch Invalid number of arguments passed ");
				throw exception;
			} else {
				if (args[1] != null && args[1] instanceof LuaTable) {
					Vector<Object> vector = ((LuaTable) args[1]).list;
					source = new float[2];
					// Only the first two list entries are read, and each must be a Double; for
					// example, entries 120.0 and 45.0 become source {120.0f, 45.0f}.
					for (int i = 0; i < 2; i++) {
						source[i] = (float) ((Double) vector.get(i)).doubleValue();
					}
				}
				if (args[2] != null && args[2] instanceof LuaTable) {
					// The intermediate points are passed on as the raw list, without conversion.
					coordinates = ((LuaTable) args[2]).list;
				}
				if (args[3] != null && args[3] instanceof LuaTable) {
					Vector<Object> vector = ((LuaTable) args[3]).list;
					destination = new float[2];
					for (int i = 0; i < 2; i++) {
						destination[i] = (float) ((Double) vector.get(i)).doubleValue();
					}
				}
				TouchInjector.touchAlongPath(widgetPath, source, coordinates, destination);
			}
			break;

		case "scroll":
			// Four tables select a drag from a start point, through the middle table, to an end
			// point; a path plus a number selects a directional scroll; anything else throws.
			if (args.length == 4 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof LuaTable
					&& args[2] != LuaNil.nil && args[2] instanceof LuaTable && args[3] != LuaNil.nil && args[3] instanceof LuaTable) {
				Vector<Object> point1 = ((LuaTable) args[1]).list;
				Vector<Object> point2 = ((LuaTable) args[2]).list;
				Vector<Object> point3 = ((LuaTable) args[3]).list;
				source = new float[2];
				destination = new float[2];
				// The start and end points take the first two entries of the first and third
				// tables; the middle table goes to dragAlongPath unconverted.
				for (int i = 0; i < 2; i++) {
					source[i] = (float) ((Double) point1.get(i)).doubleValue();
					destination[i] = (float) ((Double) point3.get(i)).doubleValue();
				}
				ViewGestures.dragAlongPath(widgetPath, source, point2, destination);
			} else if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil
					&& args[1] instanceof Double) {
				// The number is truncated to an int, so 2.7 is passed as 2.
				ViewGestures.scrollInDirection(widgetPath, ((Double) args[1]).intValue());
			} else {
				LuaError exception = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				throw exception;
			}
			break;

		case "canScroll":

			if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof Double)) {
				LuaError exception = new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT widget.canScroll Invalid number of arguments passed");
				throw exception;
			} else {
				// The direction is truncated to an int as in scroll, and the helper's array is
				// returned as the result.
				resultArray = ViewGestures.canScrollInDirection(widgetPath, ((Double) args[1]).intValue());
			}
			break;

		default:
			break;
		}

		AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
		return resultArray;
	}

}
