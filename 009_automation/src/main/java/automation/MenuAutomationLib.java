/*
 * Dispatches two kony.automation methods by index: "open" calls
 * JasmineAutomation.openOptionsMenu2, and "click" passes a String first argument to
 * JasmineAutomation.removeFormItem; both then wait the configured timeout.
 */
package automation;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class MenuAutomationLib implements Library {

  /**
   * Array order fixes the indices: 0 is open and 1 is click.
   */
  private static String[] methodNames = {"open", "click"};  

  public final String[] getMethods() {
    return methodNames;
  }

  public final String getNameSpace(){
    return "kony.automation";
  }

  public final Object[] execute(int methodIdx, Object[] params){
    switch(methodIdx){
      case 0://open
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.open");
        // Open never reads params, so any arguments are ignored.
        JasmineAutomation.openOptionsMenu2();
        break;
      case 1://click
        KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "ENTER menu.click");
        // Only a String passes, so a number or a table also lands in the error branch.
        if (params[0] != LuaNil.nil && params[0] instanceof String) {
          JasmineAutomation.removeFormItem((String)params[0]);
          KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationAlertLib", "EXIT menu.click via String param");
        } else {
          KonyApplication.getKonyLoggerInstance().log(1, "AutomationThread", "EXIT menu.click via syntaxError");
          throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
        }
        break;
      default:
        break;    
    }
    // A throwing click skips this wait, and every other path returns null afterwards.
    AutomationWaiter.sleepMillis(WidgetPathUtil.getTimeout());
    return null;
  }

}
