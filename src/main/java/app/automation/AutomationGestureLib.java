/*
 * Runs the kony.automation gesture calls tap, swipe, longPress, pinch and pan against a widget.
 * Each call first needs a widget-path table as its first argument, converted by
 * automation.AutomationUtil.tableToStringArray, before the method name is even checked. Each
 * gesture then needs a second table of named options, reads keys such as "point" and "fingers",
 * and passes the values to the matching automation.GestureDispatcher method. Missing arguments
 * raise LuaError 202, and a taps count other than 1 or 2 raises 203. After a dispatch, or an
 * unknown method name, the call sleeps for the wait timeout, calls KonyMain.waitForMainThread and
 * returns null.
 */
package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * This implements kony.automation gesture interface implementation class for Android
 */
public final class AutomationGestureLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This actions takes parameters and needed actions for widget gestures are taken
     * @param methodName name of the gesture action
     * @param params parameters required for each gesture action
     */

    @Override
    public final Object[] execute(final String methodName, final Object[] params) {

        // The raw methodName is logged before any check, so the ENTER line also appears for calls
        // that fail validation below.
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationGestureLib", "ENTER gesture." + methodName);
        // This check comes before the method name is read, so every name, including unknown ones,
        // needs a table path as its first argument.
        if ((params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
            KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                    " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
            throw new LuaError(202, "jasmineException",
                    "Invalid number of arguments passed");
        } else {
            final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
            // Interning lets each == test below match its string literal.
            final String method = methodName.intern();
            if (method == "tap") {

                // A valid tap call has exactly two arguments, for example a path table and {point
                // = {10, 20}, fingers = 1, taps = 2}.
                if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                            " EXIT gesture." + methodName + " Invalid number of arguments passed");
                    throw new LuaError(202, "jasmineException",
                            "Invalid number of arguments passed");

                } else {
                    final LuaTable XYPoint = (LuaTable) params[1];
                    final Double tapPoint[] = new Double[2];

                    // Each option key is tested against LuaNil.nil before it is read, and a
                    // missing key raises error 202 naming that key.
                    if (XYPoint.getTable("point") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"point\" argument is not passed");
                    } else {
                        final LuaTable point = (LuaTable) XYPoint.getTable("point");

                        final Vector coordinates = point.list;
                        // The first two list entries are x and y, kept here as Double objects
                        // rather than floats.
                        tapPoint[0] = (Double) coordinates.get(0);
                        tapPoint[1] = (Double) coordinates.get(1);
                    }
                    if (XYPoint.getTable("fingers") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"fingers\" argument is not passed");
                    }
                    // Lua numbers arrive as Double, and intValue truncates, so a fingers value of
                    // 2.9 becomes 2.
                    final int tapFingerCount = ((Double) XYPoint.getTable("fingers")).intValue();
                    if (XYPoint.getTable("taps") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "Invalid number of arguments passed");
                    }
                    final int tapCount = ((Double) XYPoint.getTable("taps")).intValue();
                    // Only tap counts 1 and 2 are accepted; taps = 3 raises error 203.
                    if ((tapCount != 1) && (tapCount != 2)) {
                        throw new LuaError(203, "jasmineException",
                                "\"taps\" argument is not passed");
                    } else {
                        automation.GestureDispatcher.fireTap(widgetPath, tapPoint, tapFingerCount, tapCount);
                    }
                }

            }

            else if (method == "swipe") {
                // Swipe needs "point", "fingers" and "swipeDirection" in its option table.
                if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                            " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                    throw new LuaError(202, "jasmineException",
                            "Invalid number of arguments passed");
                } else {
                    final LuaTable XYPoint = (LuaTable) params[1];
                    final Double swipePoint[] = new Double[2];
                    if (XYPoint.getTable("point") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"point\" argument is not passed");
                    } else {
                        final LuaTable point = (LuaTable) XYPoint.getTable("point");
                        final Vector coordinates = point.list;
                        swipePoint[0] = (Double) coordinates.get(0);
                        swipePoint[1] = (Double) coordinates.get(1);
                    }
                    if (XYPoint.getTable("fingers") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"fingers\" argument is not passed");
                    } else {
                        // fingers is read before swipeDirection is checked, so a missing direction
                        // is reported only once point and fingers are present.
                        final int swipeFingerCount = ((Double) XYPoint.getTable("fingers")).intValue();
                        if (XYPoint.getTable("swipeDirection") == LuaNil.nil) {
                            throw new LuaError(202, "jasmineException",
                                    "\"swipeDirection\" argument is not passed");
                        }
                        // The direction is passed on as a truncated integer with no range check
                        // here.
                        final int swipeDirection = ((Double) XYPoint.getTable("swipeDirection")).intValue();

                        automation.GestureDispatcher.fireSwipe(widgetPath, swipePoint, swipeFingerCount, swipeDirection);
                    }

                }
            }

            else if (method == "longPress") {
                // longPress needs only "point" and "fingers"; no tap count or direction is read.
                if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                            " EXIT gesture." + methodName + " Invalid number of arguments passed wrong widgetpath");
                    throw new LuaError(202, "jasmineException",
                            "Invalid number of arguments passed");
                } else {
                    final LuaTable XYPoint = (LuaTable) params[1];
                    final Double longPressPoint[] = new Double[2];
                    if (XYPoint.getTable("point") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"point\" argument is not passed");
                    } else {
                        final LuaTable point = (LuaTable) XYPoint.getTable("point");
                        final Vector coordinates = point.list;

                        longPressPoint[0] = (Double) coordinates.get(0);
                        longPressPoint[1] = (Double) coordinates.get(1);
                    }
                    if (XYPoint.getTable("fingers") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"fingers\" argument is not passed");
                    } else {
                        final int longPressFingerCount = ((Double) XYPoint.getTable("fingers")).intValue();
                        // The point and finger count go to
                        // automation.GestureDispatcher.fireLongPress together with the widget
                        // path.
                        automation.GestureDispatcher.fireLongPress(widgetPath, longPressPoint, longPressFingerCount);
                    }
                }
            }

            else if (method == "pinch") {
                // Pinch needs only "fingers"; it reads no point of its own.
                if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                            " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                    throw new LuaError(202, "jasmineException",
                            "Invalid number of arguments passed");
                } else {
                    final LuaTable XYPoint = (LuaTable) params[1];
                    if (XYPoint.getTable("fingers") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"fingers\" argument is not passed");
                    } else {
                        final int pinchFingerCount = ((Double) XYPoint.getTable("fingers")).intValue();
                        // "start", "move" and "end" are optional; any key that is absent stays
                        // null and is passed to fireScale as null.
                        LuaTable start =  null, move = null, end = null;

                        if (XYPoint.getTable("start") != LuaNil.nil) {
                            start = (LuaTable) XYPoint.getTable("start");
                        }
                        if (XYPoint.getTable("move") != LuaNil.nil) {
                            move = (LuaTable) XYPoint.getTable("move");
                        }
                        if (XYPoint.getTable("end") != LuaNil.nil) {
                            end = (LuaTable) XYPoint.getTable("end");
                        }
                        // All three phase tables go to a single fireScale call together with the
                        // finger count.
                        automation.GestureDispatcher.fireScale(widgetPath, start, move, end, pinchFingerCount);
                    }
                }
            }

            else if (method == "pan") {
                // Pan takes the same option table as pinch.
                if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
                    KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                            " EXIT gesture." + methodName + " Invalid number of arguments passed ");
                    throw new LuaError(202, "jasmineException",
                            "Invalid number of arguments passed");
                } else {
                    final LuaTable XYPoint = (LuaTable) params[1];
                    if (XYPoint.getTable("fingers") == LuaNil.nil) {
                        throw new LuaError(202, "jasmineException",
                                "\"fingers\" argument is not passed");
                    } else {
                        // The handling matches pinch.
                        final int panFingerCount = ((Double) XYPoint.getTable("fingers")).intValue();
                        LuaTable start =  null, move = null, end = null;

                        if (XYPoint.getTable("start") != LuaNil.nil) {
                            start = (LuaTable) XYPoint.getTable("start");
                        }
                        if (XYPoint.getTable("move") != LuaNil.nil) {
                            move = (LuaTable) XYPoint.getTable("move");
                        }
                        if (XYPoint.getTable("end") != LuaNil.nil) {
                            end = (LuaTable) XYPoint.getTable("end");
                        }
                        // The same start, move and end tables go to fireScroll instead of
                        // fireScale.
                        automation.GestureDispatcher.fireScroll(widgetPath, start, move, end, panFingerCount);
                    }

                }
            }
            // This is reached only after a valid widget path. Unknown method names still wait and
            // call KonyMain.waitForMainThread().
            automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
            // The sleep above comes first, then this call, and only then does execute return null.
            KonyMain.waitForMainThread();
            return null;
        }

    }

}
