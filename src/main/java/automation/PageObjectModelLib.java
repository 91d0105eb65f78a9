/*
 * Runs the getPageObjects automation call: with exactly one LuaTable argument and a loaded
 * PomLoader.pomCache it returns what PomLoader.getPageObjects finds for that table. A missing
 * cache and bad arguments both throw LuaError 203, with different messages. Any other method name
 * returns null, and no wait follows.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PageObjectModelLib extends JSLibrary {

  @Override
  public final Object[] execute(final String methodName, final Object[] args) {
    Object[] returnVal = null;
    String m = methodName.intern();

    if (m == "getPageObjects") {
      KonyApplication
          .getKonyLoggerInstance()
          .log(
              0,
              "JSAutomationPageObjectModelLib",
              "Entry of JSAutomationPageObjectModelLib execute API");
      if (args != null && args.length == 1 && (args[0] instanceof LuaTable)) {
        // A null cache means no page object model has been generated, so the lookup is refused
        // instead of run on it.
        if (PomLoader.pomCache != null) {
          returnVal = PomLoader.getPageObjects((LuaTable) args[0]);
        } else {
          KonyApplication.getKonyLoggerInstance().log(2,
              "JSAutomationPageObjectModelLib", "POM is null");
          throw new LuaError(203,
              "Jasmine Exception",
              "PageObjectModel is null or empty. Generate POM");

        }
      } else {
        throw new LuaError(203,
            "Jasmine Exception",
            "Invalid params are passed for getPageObjects API");
      }
      KonyApplication
          .getKonyLoggerInstance()
          .log(
              0,
              "JSAutomationPageObjectModelLib",
              "Exit of JSAutomationPageObjectModelLib execute API");
    }
    return returnVal;
  }
}
