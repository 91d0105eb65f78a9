/*
 * Turns script gesture calls into GestureDispatcher requests on a widget named by a path table.
 * execute first logs the method name and requires the first argument to be a non-nil table,
 * converting it to strings once for every case. The index then picks tap, swipe, long press, pinch
 * or pan. Tap, swipe and long press read optional keys from one options table and fill in
 * defaults. Pinch and pan pass their option, start-point and end-point tables to the dispatcher.
 * Each completed gesture is followed by a sleep for WidgetPathUtil's timeout, and each rejected
 * shape raises Lua error 202.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Library for gesture automation
 */
public final class GestureLibrary implements Library
{
    /**
     * Positions match execute's index: 0 tap, 1 swipe, 2 long press, 3 pinch, 4 pan.
     */
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return GestureLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final Object[] execute(final int index, final Object[] args) {
    	// An index outside 0..4 fails here with an out-of-bounds error before any argument is
    	// checked.
    	KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationGestureLib", "ENTER gesture." + methodNames[index]);
        // The path check runs for every case before the per-case count checks, so a bad path
        // reports error 202 even when the count is also wrong.
        if (args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
        	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+" Invalid number of arguments passed wrong widgetpath");
            throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
        }
        final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);
        // Default of one finger, shared by the cases; only tap and swipe override it from their
        // options.
        int fingers = 1;
        switch (index) {
            case 0: {//applyTapGesture()
                if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                    final LuaTable tapGestureArgs = (LuaTable)args[1];
                    // Both entries stay null when the options have no point key, and the
                    // dispatcher then receives the nulls. A point list needs at least two Double
                    // entries, so {40, 80} gives 40.0 and 80.0.
                    final Double[] point = new Double[2];
                    if (tapGestureArgs.getTable("point") != LuaNil.nil) {
                        final LuaTable pointTable = (LuaTable)tapGestureArgs.getTable("point");
                        point[0] = (Double)pointTable.list.get(0);
                        point[1] = (Double)pointTable.list.get(1);
                    }
                    if (tapGestureArgs.getTable("fingers") != LuaNil.nil) {
                        // Counts are truncated with intValue, so fingers = 2.7 becomes 2. Without
                        // a taps key a single tap is sent.
                        fingers = ((Double)tapGestureArgs.getTable("fingers")).intValue();
                    }
                    int taps = 1;
                    if (tapGestureArgs.getTable("taps") != LuaNil.nil) {
                        taps = ((Double)tapGestureArgs.getTable("taps")).intValue();
                    }
                    GestureDispatcher.performTap(widgetPath, point, fingers, taps);
                    break;
                } else {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+" Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
            case 1: {//swipe()
                if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                    final LuaTable swipeGestureArgs = (LuaTable)args[1];
                    final Double[] point = new Double[2];
                    if (swipeGestureArgs.getTable("point") != LuaNil.nil) {
                        final LuaTable pointTable2 = (LuaTable)swipeGestureArgs.getTable("point");
                        point[0] = (Double)pointTable2.list.get(0);
                        point[1] = (Double)pointTable2.list.get(1);
                    }
                    if (swipeGestureArgs.getTable("fingers") != LuaNil.nil) {
                        fingers = ((Double)swipeGestureArgs.getTable("fingers")).intValue();
                    }
                    // Direction defaults to 0 when swipeDirection is absent. The number is passed
                    // on without a range check here, so its meaning is left to performSwipe.
                    int direction = 0;
                    if (swipeGestureArgs.getTable("swipeDirection") != LuaNil.nil) {
                        direction = ((Double)swipeGestureArgs.getTable("swipeDirection")).intValue();
                    }
                    GestureDispatcher.performSwipe(widgetPath, point, fingers, direction);
                    break;
                } else {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+" Invalid number of arguments passed ");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
            case 2: {//longPress()
                if (args.length == 2 && args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                    final LuaTable longPressArgs = (LuaTable)args[1];
                    // Long press reads only the point; any fingers or taps keys in its options are
                    // ignored.
                    final Double[] point = new Double[2];
                    if (longPressArgs.getTable("point") != LuaNil.nil) {
                        final LuaTable pointTable3 = (LuaTable)longPressArgs.getTable("point");
                        point[0] = (Double)pointTable3.list.get(0);
                        point[1] = (Double)pointTable3.list.get(1);
                    }
                    GestureDispatcher.performLongPress(widgetPath, point);
                    break;
                } else {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+" Invalid number of arguments passed wrong widgetpath");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
            }
            case 3: {//pinch()
                // Pinch needs exactly four arguments: the path plus three tables for options,
                // start points and end points.
                if (args.length != 4 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)
                		|| args[2] == LuaNil.nil || !(args[2] instanceof LuaTable)
                		|| args[3] == LuaNil.nil || !(args[3] instanceof LuaTable)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+ " Invalid number of arguments passed ");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                final LuaTable pinchGestureOptionsArgs = (LuaTable)args[1];
                // Only the start points are unwrapped to their list vector; the options and end
                // points stay whole tables for performScale to read.
                final Vector startPointsComp = ((LuaTable)args[2]).list;
                final LuaTable endPointsComp = (LuaTable)args[3];
                GestureDispatcher.performScale(widgetPath, pinchGestureOptionsArgs, startPointsComp, endPointsComp);
                break;
            }//end case 3
            case 4: {//pan()
                // Pan needs exactly five arguments, and the last must be a number giving the
                // duration.
                if (args.length != 5 || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)
                		|| args[2] == LuaNil.nil || !(args[2] instanceof LuaTable)
                		|| args[3] == LuaNil.nil || !(args[3] instanceof LuaTable)
                		|| args[4] == LuaNil.nil || !(args[4] instanceof Double)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT gesture." + methodNames[index]+ " Invalid number of arguments passed ");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                final LuaTable panGestureOptionsArgs = (LuaTable)args[1];
                final Vector startPoints = ((LuaTable)args[2]).list;
                final LuaTable endPoints = (LuaTable)args[3];
                // The duration is truncated, so 250.9 becomes 250, before performScroll receives
                // it with the same table layout that pinch uses.
                final int duration = ((Double)args[4]).intValue();
                GestureDispatcher.performScroll(widgetPath, panGestureOptionsArgs, startPoints, endPoints, duration);
                break;
            }//end case 4
        }
        // Reached only after a gesture case breaks; each rejected case throws first.
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        GestureLibrary.methodNames = new String[] { "applyTapGesture", "swipe", "longPress", "pinch", "pan" };
    }
}
