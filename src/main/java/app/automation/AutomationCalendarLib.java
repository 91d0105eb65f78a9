package app.automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * This is kony automation Calendar Interface implementation class for Android
 */
public final class AutomationCalendarLib extends JSLibrary {

    /**
     * @return the kony automation nameSpace
     */
    @Override
    public final String getNameSpace() {
        return "kony.automation";
    }

    /**
     * This calendar method takes array of parameters to select a date
     * @param methodName calendar method name
     * @param params array of params (widgetPath,date) to select action
     */
    @Override
    public final Object[] execute(final String methodName, final Object[] params) {
        final String method = methodName.intern();
        if (method == "selectDate") {
            // -1 is kept for all three values when the date table does not hold exactly three
            // entries, and selectDate is still called with those values.
            int month = -1, year = -1, day = -1;
            KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "ENTER calender.select ");
            if ((params.length != 2) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)
                    || (params[1] == LuaNil.nil) || (!(params[1] instanceof LuaTable))) {
                KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread",
                                      "EXIT calender.select Invalid number of arguments passed");
                throw new LuaError(202, "Jasmine Exception",
                                   "Invalid number of arguments passed");
            } else {
                final String[] widgetPath = automation.AutomationUtil.tableToStringArray(params[0]);
                // The return value is discarded, so this call only matters for whatever the method
                // itself does with the path.
                automation.AutomationUtil.indexOfBracket(widgetPath);
                final LuaTable date = (LuaTable) params[1];
                final Vector dateValues = date.list;
                // The list order is day, month, year, for example {15, 3, 2020}.
                if (dateValues.size() == 3) {
                    day = ((Double) dateValues.get(0)).intValue();
                    month = ((Double) dateValues.get(1)).intValue();
                    year = ((Double) dateValues.get(2)).intValue();
                }
                automation.WidgetAutomation.selectCalendarDate(widgetPath, year, month, day);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationCalendarLib", "EXIT calender.select");
            }
        }
        automation.AutomationWaits.sleepMillis(automation.AutomationUtil.getWaitTimeout());
        KonyMain.waitForMainThread();
        return null;
    }

}
