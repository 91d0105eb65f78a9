/*
 * Exposes selectDate, which takes a widget path table and a date table and picks that date on a
 * calendar, either directly or inside a segment row when the path holds an indexed part.
 */
package app.automation;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class SelectDateLibrary implements Library {

    private static String[] methodNames = new String[] {
            "selectDate"
    };

    public final String[] getMethods() {
        return methodNames;
    }

    public final String getNameSpace() {
        return "kony.automation";
    }

    public final Object[] execute(int methodInstanceId, Object[] args) {
        switch (methodInstanceId) {
            case 0: // selectDate
                if (args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable &&
                        args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                    String[] widgetPath = ArgumentParser.toStringArray(args[0]);
                    int webIdx = ArgumentParser.indexOfIndexedSegment(widgetPath);
                    Vector dateVector = ((LuaTable) args[1]).list;
                    
                    // The date table must hold exactly three numbers in month, day, year order,
                    // each truncated to int; a table of any other size passes -1 for all three.
                    int month = -1, day = -1, year = -1;
                    if (dateVector.size() == 3) {
                        month = (int) ((Double) dateVector.get(0)).doubleValue();
                        day = (int) ((Double) dateVector.get(1)).doubleValue();
                        year = (int) ((Double) dateVector.get(2)).doubleValue();
                    }
                    
                    // -1 from indexOfIndexedSegment means the path has no indexed part and is used
                    // as it is.
                    if (webIdx == -1)
                        automation.WidgetAutomation.selectCalendarDate(widgetPath, year, month, day);
                    else {
                        // The path is split at its indexed part into the segment path, an index
                        // table and the inner path; the segment item found from the first two must
                        // be a ContainerWidget, otherwise nothing is selected and no error is
                        // raised.
                        Object[] webWidgets = ArgumentParser.parseIndexedPath(widgetPath, webIdx);
                        Object[] nativeContainer = automation.ScrollWaitHelper.getSegmentItem(
                                ArgumentParser.toStringArray(webWidgets[0]), (LuaTable) webWidgets[1]);
                        
                        if (nativeContainer[0] instanceof ContainerWidget) {
                            String[] dom = ArgumentParser.toStringArray(webWidgets[2]);
                            Object[] domPath = ArgumentParser.buildArgs(nativeContainer[0], dom);
                            automation.WidgetAutomation.selectCalendarDate(domPath, year, month, day);
                        }
                    }
                } else
                    throw new LuaError(100, "Error", "syntax error");
                break;
        }
        
        automation.AutomationWaits.sleepMillis(ArgumentParser.getPollInterval());
        return null;
    }
    
}
