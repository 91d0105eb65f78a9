/*
 * Script library with one click method that takes a path table and a second non-nil value of any
 * type. The path is converted to strings and passed, with that value unconverted, to
 * engine.setWidgetValue. Other shapes are skipped, and the poll-interval sleep follows every call.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickWidgetLibrary implements Library {
	private static String[] methodNames = {"click"};
	
	public final String[] getMethods() {
		return methodNames;
	}
	
	public final String getNameSpace() {
		return "kony.automation";
	}
	
	public final Object[] execute(int methodindex, Object[] args) {
		switch(methodindex) {
		case 0:
			if (args.length == 2 &&
					args[0] != LuaNil.nil && (args[0] instanceof LuaTable) &&
					args[1] != LuaNil.nil) {
				String[] objs = AutomationUtil.toStringArray(args[0]);				
				AutomationLibrary.engine.setWidgetValue(objs, args[1]);
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
