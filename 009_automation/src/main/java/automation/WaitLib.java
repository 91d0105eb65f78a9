package automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Binding of the wait APIs. Only ids 0 to 3 have branches, so waitForMapToLoad returns an empty
 * result.
 */
public final class WaitLib implements Library {

	private static String[] methodNames = new String[] {"wait", "waitFor", "waitForAlert", "waitForAnimationToComplete", "waitForMapToLoad"};
	
	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public final Object[] execute(final int id,  Object[] args) {
		// Always returns a one-element array; it holds a boolean only for the timeout variants and
		// stays null otherwise.
		final Object[] retArr = new Object[1];
		
		switch (id) {
		case 0: {

			//automation.wait(timeoutMs)

			if (args[0] != LuaNil.nil && args[0] instanceof Double) {
				double timeOut = ((Double) args[0]).doubleValue();
				AutomationWaiter.sleepMillis((int) timeOut);
			}
			else {
				// raise error: invalid arguments passed
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		case 1: {
			/*	
			 * 
			 * automation.waitFor(widgetPath)
			 * 
			 * automation.waitFor(widgetPath, timeoutMs)
			 */

			// when automation.waitfor called without timeout specified
			if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof LuaTable) {

				// args containing a widget path
				String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);

				// With no timeout given, this waits with no result handed back to the script.
				AutomationWaiter.waitForWidget(widgetPath);

			}

			// when automation.waitfor called with timeout
			else if(args.length == 2 && args[0] != LuaNil.nil && args[0] instanceof LuaTable && args[1] != LuaNil.nil && args[1] instanceof Double) {

				// extract param1: widgetPath and param2: timeout

				// widgetpath
				final String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);

				// timeout
				final long timeout = ((Double) args[1]).longValue();

				// the wait result is handed back to the script
				final boolean result = AutomationWaiter.waitForWidgetWithTimeout(widgetPath, timeout);
				retArr[0] = result;

			}else { // raise error: invalid arguments passed
					throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
				  }

			break;

		}
		case 2: {
			// when waitforalert called without any args
			if (args == null) {
				AutomationWaiter.waitForPending();	
			}else
				// when waitforalert is called with timeout
				if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double) {
					double timeOut = ((Double) args[0]).doubleValue();
					final boolean result = AutomationWaiter.waitForPendingWithTimeout((long)timeOut);
					retArr[0] = result;
				}
			break;
		}
		case 3: {

			// when waitForAnimationToComplete is called with widgetpath as param
			if (args[0] != LuaNil.nil && args[0] instanceof LuaTable) {
				// args containing a widget path
				String[] widgetPath = WidgetPathUtil.toStringArray(args[0]);

				AutomationWaiter.waitForAnimation(widgetPath);	
			}
			else{
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			break;
		}
		
		
		
		}
		return retArr;
		
		
	}
}
