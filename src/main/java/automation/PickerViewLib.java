/*
 * Runs the pickerview selectItem automation call: it checks for a widget path table and a values
 * table, then calls WidgetAutomation.selectPickerValues with the path as strings and the values
 * table's list part. After that it sleeps for the set wait timeout, waits for the main thread and
 * returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class PickerViewLib extends JSLibrary {

  @Override
  public final String getNameSpace() {
    return "voltmx.automation";
  }

  @Override
  public final Object[] execute(final String methodName, final Object[] args) {
    Object[] returnVal = null;
    String m = methodName.intern();

    if (m == "selectItem") {
      KonyApplication.getKonyLoggerInstance().log(1,
          "JSAutomationPickerViewLib", "ENTER pickerview.selectItem ");
      // Both arguments must be non-nil tables; anything else is logged and thrown as LuaError 202.
      if (args.length == 2 && args[0] != LuaNil.nil
          && args[0] instanceof LuaTable && args[1] != LuaNil.nil
          && args[1] instanceof LuaTable) {
        // Only the list part of the values table is passed, so keyed entries in it are not used.
        WidgetAutomation.selectPickerValues(
            AutomationUtil.tableToStringArray(args[0]),
            ((LuaTable) args[1]).list);
      } else {
        KonyApplication.getKonyLoggerInstance().log(1,
            "AutomationThread",
            " EXIT pickerview.selectItem Invalid number of arguments passed");
        throw new LuaError(202,
            "Jasmine Exception",
            "Invalid number of arguments passed");
      }
      KonyApplication.getKonyLoggerInstance().log(1,
          "JSAutomationPickerViewLib", " EXIT pickerview.selectItem ");
    }
    // As in ListBoxLib, the wait and KonyMain.waitForMainThread() run even when the method name does not match
    // selectItem.
    AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
    KonyMain.waitForMainThread();
    return returnVal;
  }

}
