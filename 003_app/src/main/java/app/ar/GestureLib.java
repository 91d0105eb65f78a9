/*
 * Turns the gesture calls tap, swipe, longPress, pinch and pan into GestureDispatcher calls. The
 * first argument, a widget-path table, is checked and converted once for all gestures. Each
 * gesture then needs exactly two arguments, the second being an options table whose keys it
 * unpacks. tap, swipe and longPress need a point and a finger count, plus a tap count or swipe
 * direction. pinch and pan pass optional start, move and end tables. Failed checks raise LuaError
 * 202, except an out-of-range tap count, which raises 203, and every call ends with the
 * default-timeout pause.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class GestureLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // The ENTER line is written for every method name, including ones that match no gesture.
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationGestureLib", "ENTER gesture." + methodName);
        // This shared check looks only at args[0]; each gesture checks the argument count later.
        if (args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
            throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
        }
        // The path is converted before the name is examined, so even an unknown gesture name must
        // supply a widget-path table.
        String[] widgetPath = AutomationUtil.toStringArray(args[0]);
        String name;
        if ((name = methodName.intern()) == "tap") {
            // Each gesture repeats this check: exactly two arguments, the second a non-nil options
            // table.
            if (args.length != 2 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed");
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            LuaTable options = (LuaTable)args[1];
            // The point keeps the boxed Doubles from the Lua list, with the first two entries
            // taken as x and y, so point = {30, 80} gives point[0] = 30.0 and point[1] = 80.0.
            Double[] point = new Double[2];
            // An absent key is detected by comparing getTable's result with LuaNil.nil; each
            // required option is tested this way before it is cast.
            if (options.getTable("point") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
            }
            LuaTable pointTable = (LuaTable)options.getTable("point");
            point[0] = (Double)pointTable.list.get(0);
            point[1] = (Double)pointTable.list.get(1);
            if (options.getTable("fingers") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
            }
            // The finger count is truncated to int and not range-checked.
            int fingers = ((Double)options.getTable("fingers")).intValue();
            if (options.getTable("taps") == LuaNil.nil) {
                // A missing taps key raises 202 with the generic message, whereas an out-of-range
                // value below raises 203.
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            int taps;
            // After truncation taps must be 1 or 2. A value of 3 raises 203, while 2.5 truncates
            // to 2 and passes.
            if (!((taps = ((Double)options.getTable("taps")).intValue()) == 1 || taps == 2)) {
                throw new LuaError(203, "jasmineException", "\"taps\" argument is not passed");
            }
            GestureDispatcher.dispatchTap(widgetPath, point, fingers, taps);
        } else if (name == "swipe") {
            if (args.length != 2 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            LuaTable options = (LuaTable)args[1];
            Double[] point = new Double[2];
            if (options.getTable("point") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
            }
            LuaTable pointTable = (LuaTable)options.getTable("point");
            point[0] = (Double)pointTable.list.get(0);
            point[1] = (Double)pointTable.list.get(1);
            if (options.getTable("fingers") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
            }
            int fingers = ((Double)options.getTable("fingers")).intValue();
            if (options.getTable("swipeDirection") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"swipeDirection\" argument is not passed");
            }
            // The direction is truncated to int and forwarded without range checking.
            int direction = ((Double)options.getTable("swipeDirection")).intValue();
            GestureDispatcher.dispatchSwipe(widgetPath, point, fingers, direction);
        } else if (name == "longPress") {
            if (args.length != 2 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            LuaTable options = (LuaTable)args[1];
            Double[] point = new Double[2];
            if (options.getTable("point") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
            }
            LuaTable pointTable = (LuaTable)options.getTable("point");
            point[0] = (Double)pointTable.list.get(0);
            point[1] = (Double)pointTable.list.get(1);
            if (options.getTable("fingers") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
            }
            int fingers = ((Double)options.getTable("fingers")).intValue();
            // longPress forwards only the point and finger count; it reads no tap count or
            // direction.
            GestureDispatcher.dispatchLongPress(widgetPath, point, fingers);
        } else if (name == "pinch") {
            if (args.length != 2 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            LuaTable options = (LuaTable)args[1];
            if (options.getTable("fingers") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
            }
            // fingers is the only required option for pinch; start, move and end may each be
            // absent.
            int fingers = ((Double)options.getTable("fingers")).intValue();
            // A phase table stays null when its key is absent, so the dispatcher receives null
            // rather than LuaNil.nil for a missing phase.
            LuaTable startTable = null;
            LuaTable moveTable = null;
            LuaTable endTable = null;
            Object value;
            if ((value = options.getTable("start")) != LuaNil.nil) {
                // A present value is cast to LuaTable without a type check, so a non-table value
                // throws ClassCastException.
                startTable = (LuaTable)value;
            }
            if ((value = options.getTable("move")) != LuaNil.nil) {
                moveTable = (LuaTable)value;
            }
            if ((value = options.getTable("end")) != LuaNil.nil) {
                endTable = (LuaTable)value;
            }
            // pinch is dispatched as a scale gesture using whichever phases were supplied.
            GestureDispatcher.dispatchScale(widgetPath, startTable, moveTable, endTable, fingers);
        } else if (name == "pan") {
            if (args.length != 2 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
            }
            LuaTable options = (LuaTable)args[1];
            if (options.getTable("fingers") == LuaNil.nil) {
                throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
            }
            int fingers = ((Double)options.getTable("fingers")).intValue();
            LuaTable startTable = null;
            LuaTable moveTable = null;
            LuaTable endTable = null;
            Object value;
            if ((value = options.getTable("start")) != LuaNil.nil) {
                startTable = (LuaTable)value;
            }
            if ((value = options.getTable("move")) != LuaNil.nil) {
                moveTable = (LuaTable)value;
            }
            if ((value = options.getTable("end")) != LuaNil.nil) {
                endTable = (LuaTable)value;
            }
            // pan unpacks its options exactly as pinch does but is dispatched as a scroll rather
            // than a scale.
            GestureDispatcher.dispatchScroll(widgetPath, startTable, moveTable, endTable, fingers);
        }
        // The pause runs after every gesture, and after an unmatched name too.
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
