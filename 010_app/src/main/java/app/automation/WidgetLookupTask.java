/*
 * Runnable posted by AutomationUtil.invokeBlocking. It calls the script function getWidgetInstance
 * with the arguments wrapped by ControllerBridge.toVector and stores the first return value in
 * util.result. It then clears util.busy, even when the function is missing, returns nothing or
 * throws an exception.
 */
package app.automation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class WidgetLookupTask implements Runnable {

	private AutomationUtil util;
	private Object[] args;
	
	WidgetLookupTask(AutomationUtil util, Object[] args) {
	    this.util = util;
	    this.args = args;
	}
	
	public final void run() {
		Object[] ret;
		Function function;
		
		if ((function = KonyMain.getVM().getFunction("getWidgetInstance")) != null){
			try {
				ret = function.invoke(function.getJSCallback(), new Object[]{ControllerBridge.toVector(args)}, 0l);
				if (ret != null && ret.length > 0){
					util.result = ret[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		util.busy = false;
	}
}
