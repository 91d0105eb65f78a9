/*
 * Exposes five generic widget automation calls, dispatched by position in methodNames: two
 * property reads, a touch-and-drag gesture, a scroll and a scroll-possible check. Each takes a
 * widget path table first; coordinate tables are unpacked into two-element float arrays of x and
 * y, while intermediate point tables are passed on as lists. Only the property reads and canScroll
 * return values to the script, taken from the bridge or scroll helper they call; the others return
 * null. Every call that does not throw waits the shared timeout before returning.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Automation library for generic widget operations
 *
 */
public final class WidgetLibrary implements Library {

	

	private static String methodNames[] = new String[] {  
		"getProperty",
		"getWidgetProperty",
		"touch",
		"scroll",
		"canScroll"
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }
    
    /**
     * gets the nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(int index, Object[] args) {
    	
    	Vector<Object> listX = null, listY = null, listPath = null;
    	String[] stringArgs = null;
    	String propertyName = null;
    	float[] fromArr = null, toArr = null;
    	
    	Object returnObjectArr[] = null;
    	// The conversion is guarded, so an empty argument array or a non-table first argument
    	// yields a null path instead of reaching toStringArray; the case checks then reject such
    	// calls.
    	String[] path = (args.length > 0 && args[0] instanceof LuaTable) ? WidgetPathUtil.toStringArray(args[0]) : null;
        switch (index) {
        	//Get a property value (as specified) for the given widget
            case 0: {
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof String)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                stringArgs = WidgetPathUtil.toStringArray(args[0]) ;
                propertyName = (String)args[1];
                // getProperty returns whatever array the bridge produces for the named property;
                // getWidgetProperty below differs only in asking the bridge for a table.
                returnObjectArr = ViewPropertyBridge.getViewProperty(stringArgs, propertyName);
                break;
            }
            //Get a property table for the given widget
            case 1: {
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof String)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.getWidgetProperty Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                stringArgs = WidgetPathUtil.toStringArray(args[0]) ;
                propertyName = (String)args[1];
                returnObjectArr = ViewPropertyBridge.getViewTable(stringArgs, propertyName);
                break;
            }
            //Touch and drag the widget in the path set between the points specified
            case 2: {
                // Only the count and the first argument are checked; a non-table in any of the
                // other three positions simply leaves the matching array or list null for the
                // swipe helper.
                if (args.length != 4 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) ) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", " EXIT widget.touch Invalid number of arguments passed ");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                
                // A start table must hold at least two Double entries, read as x then y; e.g. a
                // table {10, 20} gives fromArr {10.0f, 20.0f}. Fewer than two entries, or
                // non-Double entries, fail with an index or cast exception.
                if (args[1] != null &&
                    args[1] instanceof LuaTable) {
                    listX = ((LuaTable) args[1]).list;
                    fromArr = new float[2];
                    for (int i = 0; i < 2; i++) {
                        fromArr[i] =
                                ((Double) listX.get(i)).floatValue();
                    }
                }
                if (args[2] != null &&
                    args[2] instanceof LuaTable) {
                    listPath = ((LuaTable) args[2]).list;
                }
                if (args[3] != null &&
                    args[3] instanceof LuaTable) {
                    listY = ((LuaTable) args[3]).list;
                    toArr = new float[2];
                    for (int i = 0; i < 2; i++) {
                        toArr[i] =
                                ((Double) listY.get(i)).floatValue();
                    }
                }
                SwipeDispatcher.swipeThroughPoints(path,
                                                   fromArr,
                                                   listPath,
                                                   toArr);
                break;
            }
            //Scroll the widget as specified
            case 3: {
                // scroll accepts two shapes: four tables (path, start point, intermediate points,
                // end point) or a path table plus a numeric direction; the second check runs only
                // when the first shape fails.
                if (args.length != 4 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof LuaTable) || args[2] == LuaNil.nil ||
                	!(args[2] instanceof LuaTable) || args[3] == LuaNil.nil ||
                	!(args[3] instanceof LuaTable)) {
                	if (args.length != 2 || args[0] == LuaNil.nil ||
                		!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                		!(args[1] instanceof Double)) {
                		throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                    }
                }
                
                // The branch is chosen by count alone, which the checks above make sound: length 4
                // here means all four arguments are tables, and length 2 means a table and a
                // Double.
                if (args.length == 4) {
                    
                    listX = ((LuaTable) args[1]).list;
                    listPath = ((LuaTable) args[2]).list;
                    listY = ((LuaTable) args[3]).list;
                    fromArr = new float[2];
                    toArr = new float[2];
                    int i = 0;
                    // Reads the first two entries of both point tables in one loop, so each must
                    // hold at least two Doubles; further entries are ignored.
                    while (i < 2) {
                        fromArr[i] = ((Double) listX.get(i)).floatValue();
                        toArr[i] = ((Double) listY.get(i)).floatValue();
                        i++;
                    }
                    ScrollAutomation.scrollAlongPath(path, fromArr,listPath, toArr);
                } else if (args.length == 2) {
                    
                    // The direction number is truncated to an int, e.g. 1.9 gives 1; which values
                    // mean which direction is decided by the scroll helper.
                    int direction = ((Double) args[1]).intValue();
                    ScrollAutomation.scrollInDirection(path, direction);
                }
                break;
            }
            //Checks whether can scroll further
            case 4: {
                if (args.length != 2 || args[0] == LuaNil.nil ||
                	!(args[0] instanceof LuaTable) || args[1] == LuaNil.nil ||
                	!(args[1] instanceof Double)) {
                	KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT widget.canScroll Invalid number of arguments passed");
                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                
                int direction = ((Double) args[1]).intValue();
                returnObjectArr = ScrollAutomation.canScrollInDirection(path, direction);
                break;
            }
        }      
        
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
		return returnObjectArr;
    }
}
