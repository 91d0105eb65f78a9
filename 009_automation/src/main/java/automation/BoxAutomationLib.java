/*
 * Implements "click" for kony.automation: WidgetPathUtil.toStringArray converts a LuaTable
 * argument into a path list, which goes to JasmineAutomation.clickWidget, and the call then waits
 * the configured timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class BoxAutomationLib implements Library {

  /**
   * Index 0 here matches case 0 in execute.
   */
  private static String[] methodNames = {"click"};  

  public final String[] getMethods() {
    return methodNames;
  }

  public final String getNameSpace(){
    return "kony.automation";
  }

  public final Object[] execute(int methodIdx, Object[] params){
    switch(methodIdx){
      case 0://click
        // Any first argument other than a LuaTable, nil included, raises LuaError 202.
        if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
          KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib", "ENTER box.click via widget path");
          String[] pathList = WidgetPathUtil.toStringArray(params[0]);
          JasmineAutomation.clickWidget(pathList);
          KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationBoxLib", "EXIT box.click ");
        } else {
          KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT box.click Invalid number of arguments passed");
          throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
        }
        break;
      default:
        break;    
    }
    // Not reached when the error is thrown, but an unknown index still waits here.
    AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
    return null;
  }

}
