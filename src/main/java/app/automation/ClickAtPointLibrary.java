/*
 * Offers one script method, click at index 0, which takes a widget path table and a coordinate
 * table and hands the path and an x,y float point to WidgetAutomation.touchBrowserAt, then pauses
 * for the poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ClickAtPointLibrary implements Library {

    private static String[] methodNames = new String[] {
            "click"
    };

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodInstanceId, Object[] args) {
        switch (methodInstanceId) {
            case 0: // click
                // Needs exactly two table arguments; the second table's list must start with two
                // Doubles, read as x then y, so {10, 20} becomes the point 10.0f, 20.0f.
                if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable &&
                        args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                    String[] webPath = ArgumentParser.toStringArray(args[0]);
                    
                    // coordinates
                    Vector coord = ((LuaTable) args[1]).list;
                    float[] point = new float[2];
                    point[0] = ((Double) coord.get(0)).floatValue();
                    point[1] = ((Double) coord.get(1)).floatValue();
                    automation.WidgetAutomation.touchBrowserAt(webPath, point);
                } else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
