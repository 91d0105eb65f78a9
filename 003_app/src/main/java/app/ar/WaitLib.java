/*
 * Implements the wait calls: a fixed sleep, a wait for a widget with an optional timeout, a wait
 * for alert forms with an optional timeout, and a wait for a widget's animation. Each call returns
 * a one-element array whose slot holds the waiter's result where one is produced, and null
 * otherwise.
 */
package app.ar;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class WaitLib extends JSLibrary {

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final String methodName_passed, final Object[] args) {
		// A one-slot result; it stays null after wait, after an animation wait and for unmatched
		// names.
		Object[] returnobj=new Object[1];
		String methodName=methodName_passed.intern();
		if (methodName == "wait") {
			if (args[0] == LuaNil.nil || !(args[0] instanceof Double)) {
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
            // intValue drops the fraction, so 1500.7 sleeps for 1500.
            AutomationWaiter.sleepMillis(((Double) args[0]).intValue());
	        return returnobj;
		}
		else if (methodName == "waitFor") {
			if (args.length==1 && args[0] != null && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
				// With only a path table, 0L is passed as the timeout.
				returnobj[0]= AutomationWaiter.waitForWidget(AutomationUtil.toStringArray(args[0]), 0L);
				
			} else if (args.length != 2 || args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)
				|| args[1] == LuaNil.nil || !(args[1] instanceof Double)) {
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			} else {
				// Always true at this point, because the check above rejects every other length.
				if(args.length == 2 ) {
					returnobj[0]= AutomationWaiter.waitForWidget(AutomationUtil.toStringArray(args[0]),((Double) args[1]).longValue());
				}
			}
			return returnobj;
		} else if (methodName == "waitForAlert") {
			// Null arguments give a wait with no timeout, and the result slot stays null.
			if (args == null) {
				//kony.automation.waitForAlert
				AutomationWaiter.waitForForms();
				return returnobj;
			}
			else
			{
				// Only a single number argument gives a timed wait; a single argument of any other
				// kind, or any other count, returns the empty slot.
				if(args.length == 1 ) {
					if (args[0] != null && args[0] != LuaNil.nil) {
						if(args[0] instanceof Double) {
							returnobj[0]= AutomationWaiter.waitForFormsTimeout(((Double) args[0]).longValue());
							return returnobj;
						}
					}
				}
				else
				{
					return returnobj;
				}
			}
			return returnobj;
		} else if (methodName == "waitForAnimationToComplete") {
			// The path must be a table; anything else raises error 202 before any wait.
			if (args[0] == LuaNil.nil || !(args[0] instanceof LuaTable)) {
				throw new LuaError(202,"Jasmine Exception","Invalid number of arguments passed");
			}
			AutomationWaiter.waitForAnimation( AutomationUtil.toStringArray(args[0]));
			return returnobj;
		} else {
			return returnobj;
		}
	}

}
