/*
 * Groups five kony.automation calls that read widget properties or drive gestures and scrolling.
 * The widget path is converted once up front. Each method then checks its own argument shape and
 * either calls one engine method or does nothing. Only getProperty, getWidgetProperty and
 * canScroll fill retVal; touch and scroll, like rejected calls, return null. Every call, valid or
 * not, ends with one poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class WidgetQueryAction implements Library {
    private static String[] methodNames = {"getProperty", "getWidgetProperty", "touch", "scroll", "canScroll"};

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodNo, Object[] arg) {
        Object[] retVal = null;
        // Converted only when the first argument is a table; the checks below skip any other call.
        String[] path = (arg.length > 0 && arg[0] instanceof LuaTable) ? AutomationUtil.toStringArray(arg[0]) : null;
        switch (methodNo) {
        case 0: // getProperty(target_table, property_name)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof String)) {
                break;
            }
            retVal = AutomationLibrary.engine.queryWidgetProperty(path, (String) arg[1]);
            break;
        // This takes the same argument shape as getProperty; only the engine method differs.
        case 1: // getWidgetProperty(target_table, property_name)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof String)) {
                break;
            }
            retVal = AutomationLibrary.engine.readWidgetProperty(path, (String) arg[1]);
            break;
        case 2: // touch(target_table, start_point, path_points, end_point)
            // All four arguments must be tables. The start and end tables must hold Double values
            // at positions 0 and 1, while the middle table's list is passed on untouched.
            if (arg.length == 4 && arg[0] != LuaNil.nil && arg[0] instanceof LuaTable && arg[1] != LuaNil.nil && arg[1] instanceof LuaTable && arg[2] != LuaNil.nil && arg[2] instanceof LuaTable && arg[3] != LuaNil.nil && arg[3] instanceof LuaTable) {
                Vector touchbegVector = ((LuaTable)arg[1]).list;
                Vector touchPathVector = ((LuaTable)arg[2]).list;
                Vector touchendVector = ((LuaTable)arg[3]).list;
                float[] touchbegCoordinate = new float[2];
                float[] touchendCoordinate = new float[2];
                // Only the first two entries are read, so a start table {10, 20, 99} yields the
                // point (10.0, 20.0) and the extra value is ignored.
                for (int touchbegNo = 0; touchbegNo < 2; touchbegNo++) {
                    touchbegCoordinate[touchbegNo] = ((Double) touchbegVector.get(touchbegNo)).floatValue();
                    touchendCoordinate[touchbegNo] = ((Double) touchendVector.get(touchbegNo)).floatValue();
                }
                AutomationLibrary.engine.dragAlongPath(path, touchbegCoordinate, touchPathVector, touchendCoordinate);
                break;
            }
            break;
        // Two call forms share this method. Four tables give a swipe along a path; otherwise, a
        // two-argument form of a table and a number scrolls by index.
        case 3: // scroll(target_table, start_point, path_points, end_point) or scroll(target_table, number)
            if (arg.length == 4 && arg[0] != LuaNil.nil && arg[0] instanceof LuaTable && arg[1] != LuaNil.nil && arg[1] instanceof LuaTable && arg[2] != LuaNil.nil && arg[2] instanceof LuaTable && arg[3] != LuaNil.nil && arg[3] instanceof LuaTable) {
                Vector touchbegVector = ((LuaTable)arg[1]).list;
                Vector touchPathVector = ((LuaTable)arg[2]).list;
                Vector touchendVector = ((LuaTable)arg[3]).list;
                float[] touchbegCoordinate = new float[2];
                float[] touchendCoordinate = new float[2];
                for (int touchbegNo = 0; touchbegNo < 2; touchbegNo++) {
                    touchbegCoordinate[touchbegNo] = ((Double) touchbegVector.get(touchbegNo)).floatValue();
                    touchendCoordinate[touchbegNo] = ((Double) touchendVector.get(touchbegNo)).floatValue();
                }
                AutomationLibrary.engine.swipeAlongPath(path, touchbegCoordinate, touchPathVector, touchendCoordinate);
                break;
            }
            // This is reached only when the four-table form did not match; for example,
            // scroll(path, 3) fails that test and continues here.
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof Double)) {
                break;
            }
            // The number is truncated toward zero, so 3.8 passes 3 to invokeWithIndex.
            AutomationLibrary.engine.invokeWithIndex(path, (int) (double) (Double) arg[1]);
            break;
        case 4: // canScroll(target_table, direction)
            if (arg.length != 2 || arg[0] == LuaNil.nil || !(arg[0] instanceof LuaTable) || arg[1] == LuaNil.nil
                    || !(arg[1] instanceof Double)) {
                break;
            }
            // The direction is truncated to an int the same way, and the array from
            // canScrollDirection becomes the returned value.
            retVal = AutomationLibrary.engine.canScrollDirection(path, (int) (double) (Double) arg[1]);
            break;
        }
        AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
        // The result is null for touch, scroll and any rejected call.
        return retVal;
    }
}
