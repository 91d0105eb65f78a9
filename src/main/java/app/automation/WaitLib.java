/*
 * Implements waits: a fixed sleep, waiting for a widget path with an optional timeout, waiting for
 * forms (waitForAlert) and waiting for an animation. waitFor and timed waitForAlert put their
 * result in slot 0 of a one-element array, which otherwise holds null. Unlike the widget
 * libraries, it neither sleeps for the shared interval nor waits for the main thread afterward.
 */
package app.automation;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final public class WaitLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String functionName,Object[] args) {		
		// Always a one-element array, so calls without a result return a single null.
		Object[] rets = new Object[1];

		functionName = functionName.intern();
		if (functionName == "wait") {				
			// Only args[0] is checked; further arguments are ignored.
			if (args[0] == LuaNil.nil || !(args[0] instanceof Double)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");				
			} 
			// Truncated to whole milliseconds, so 250.7 sleeps 250.
			int waitTime = ((Double) args[0]).intValue();
			automation.AutomationWaits.sleepMillis(waitTime);

		} else if (functionName == "waitFor") {			
			if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
				String[] path = automation.AutomationUtil.tableToStringArray(args[0]);
				// Without a timeout argument, 0L is passed as the timeout.
				rets[0] = automation.AutomationWaits.waitForWidgetPath(path,0L);
			} else if (args.length == 2 && args[0] != LuaNil.nil
					&& args[0] instanceof LuaTable && args[1] != LuaNil.nil
					&& args[1] instanceof Double ) {
				// A timeout given as a Double is truncated by longValue before being passed on.
				String[] path = automation.AutomationUtil.tableToStringArray(args[0]);
				rets[0] = automation.AutomationWaits.waitForWidgetPath(path,(((Double) args[1]).longValue()));
			} else {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}			
		} else if (functionName == "waitForAlert") {				
			// A null argument array takes the untimed wait, whose result is not stored; any
			// argument array other than a single Double does nothing and returns a single null.
			if (args == null){
				automation.AutomationWaits.waitForForms();				
			}
			else if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double){					
				long intTime = ((Double) args[0]).longValue();
				rets[0] = automation.AutomationWaits.waitForFormsWithTimeout(intTime);
			}
		}else if (functionName == "waitForAnimationToComplete") {
			// Needs a LuaTable path in args[0]; other arguments are ignored.
			if (args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			} else {
				String[] path = automation.AutomationUtil.tableToStringArray(args[0]);
				automation.AutomationWaits.waitForAnimation(path);				
			}
		}
		// Unrecognized names also return the one-element array holding null.
		return rets;		
	}
}
