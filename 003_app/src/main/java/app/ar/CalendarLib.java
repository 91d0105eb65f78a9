/*
 * Handles calendar date selection. A widget path and a date list arrive as two Lua tables, and the
 * list is unpacked as day, month, year. The values go to WidgetAutomation.setCalendarDate in
 * month, day, year order, followed by the default-timeout pause.
 */
package app.ar;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class CalendarLib
extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        String name;
        if ((name = methodName.intern()) == "selectDate") {
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "ENTER calender.select ");
            // Both arguments must be non-nil tables and there must be exactly two, or LuaError 202
            // is raised after the EXIT log.
            if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable) || args[1] == LuaNil.nil || !(args[1] instanceof LuaTable)) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT calender.select Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            String[] widgetPath = AutomationUtil.toStringArray(args[0]);
            AutomationUtil.indexOfBracket(widgetPath);
            Vector dateList = ((LuaTable)args[1]).list;
            // All three fields stay -1 unless the list holds exactly three entries, so a two-entry
            // list reaches setCalendarDate as (-1, -1, -1) and raises no error.
            int month = -1;
            int day = -1;
            int year = -1;
            // Entries are read as day, month, year, and each Double is truncated by intValue, so
            // 14.9 becomes day 14.
            if (dateList.size() == 3) {
                day = ((Double)dateList.get(0)).intValue();
                month = ((Double)dateList.get(1)).intValue();
                year = ((Double)dateList.get(2)).intValue();
            }
            // The fields are reordered here into month, day, year for setCalendarDate.
            WidgetAutomation.setCalendarDate(widgetPath, month, day, year);
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "EXIT calender.select");
        }
        AutomationWaiter.sleepMillis(AutomationUtil.getDefaultTimeout());
        return null;
    }
}
