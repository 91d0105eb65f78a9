/*
 * Script library with one click method that takes a widget path table and a table with numeric row
 * and col fields. Both fields are truncated to ints and passed with the path to
 * engine.setWidgetCell. Any other argument shape skips that call, and every call then sleeps for
 * the engine's poll interval.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ClickCellLibrary implements Library {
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
					args[1] != LuaNil.nil && (args[1] instanceof LuaTable)){				
				String[] objs = AutomationUtil.toStringArray(args[0]);
				int row = ((Double)((LuaTable)args[1]).getTable("row")).intValue();
				int col = ((Double)((LuaTable)args[1]).getTable("col")).intValue();
				
				AutomationLibrary.engine.setWidgetCell(objs, row, col);
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
