/*
 * Sets the date on a calendar widget named by a path table, exposed to scripts as selectDate.
 * Index 0 needs a path table and a date table. The path is converted with WidgetPathUtil, and
 * three numbers are read from the date list and reordered before JasmineAutomation.setCalendarDate
 * receives them. The call then sleeps for the shared timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class CalendarLibrary implements Library
{
    private static String[] methodNames;
    
    @Override
    public final String[] getMethods() {
        return CalendarLibrary.methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }
    
    @Override
    public final Object[] execute(final int n, final Object[] array) {
        switch (n) {
            case 0: {
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "ENTER calender.select ");
                if (array.length == 2 && array[0] != LuaNil.nil && array[0] instanceof LuaTable && array[1] != LuaNil.nil && array[1] instanceof LuaTable) {
                    final String[] stringArray = WidgetPathUtil.toStringArray(array[0]);
                    WidgetPathUtil.indexOfSegmentBracket(stringArray);
                    final Vector list = ((LuaTable)array[1]).list;
                    int n2 = -1;
                    int n3 = -1;
                    int n4 = -1;
                    // A date list without exactly three entries leaves all three values at -1, and
                    // those -1 values are still passed on.
                    if (list.size() == 3) {
                        // Entries are read in list order, so {5, 7, 9} gives n2=5, n3=7, n4=9;
                        // intValue-style truncation applies through the int cast.
                        n2 = (int)(double)(Double)list.get(0);
                        n3 = (int)(double)(Double)list.get(1);
                        n4 = (int)(double)(Double)list.get(2);
                    }
                    // The first two values swap places here: the second list entry goes first, so
                    // {5, 7, 9} reaches setCalendarDate as (7, 5, 9).
                    JasmineAutomation.setCalendarDate(stringArray, n3, n2, n4);
                    KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "EXIT calender.select");
                    break;
                }
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT calender.select Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
        }
        AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
        return null;
    }
    
    static {
        CalendarLibrary.methodNames = new String[] { "selectDate" };
    }
}
