/*
 * Runs the listbox selectItem automation call: it checks for a widget path table and a non-nil
 * item, then calls WidgetAutomation.selectListItem with the path converted to strings. After any
 * method name, matched or not, it sleeps for the set wait timeout, waits for the main thread and
 * returns null.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ListBoxLib extends JSLibrary {

  @Override
  public final String getNameSpace() {
    return "voltmx.automation";
  }

  @Override
  public final Object[] execute(final String methodName, final Object[] args) {
    Object[] returnVal = null;
    String m = methodName.intern();
    if (m == "selectItem") {
      KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib",
          "ENTER listbox.selectItem ");
      // The item in args[1] may be of any non-nil type; it is passed on unconverted.
      if (args.length == 2 && args[0] != LuaNil.nil
          && args[0] instanceof LuaTable && args[1] != LuaNil.nil) {
        WidgetAutomation.selectListItem(
            AutomationUtil.tableToStringArray(args[0]), args[1]);
      } else {
        KonyApplication.getKonyLoggerInstance().log(1,
            "AutomationThread",
            " EXIT listbox.selectItem Invalid number of arguments passed");
        throw new LuaError(202,
            "Jasmine Exception",
            "Invalid number of arguments passed");
      }
      KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationListBoxLib",
          " EXIT listbox.selectItem");
    }
    // Runs even when methodName is not selectItem.
    AutomationWaits.sleepMillis(AutomationUtil.getWaitTimeout());
    KonyMain.waitForMainThread();
    return returnVal;
  }

}
