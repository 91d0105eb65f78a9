/*
 * Script library with one click method that taps at given coordinates inside a widget. It converts
 * the path table to strings, reads the first two numbers of the coordinate table as floats, and
 * passes both to engine.touchAtPoints. Calls with any other argument shape are ignored, but the
 * poll-interval sleep still runs.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ClickAtLibrary implements Library {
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
					args[0] != LuaNil.nil && 
					(args[0] instanceof LuaTable) && 
					args[1] != LuaNil.nil && 
					(args[1] instanceof LuaTable)) {
				String[] objs = AutomationUtil.toStringArray(args[0]);
				Vector coords = ((LuaTable)args[1]).list;
				float[] points = new float[2];
				points[0] = ((Double)coords.get(0)).floatValue();
				points[1] = ((Double)coords.get(1)).floatValue();
				
				AutomationLibrary.engine.touchAtPoints(objs, points);
			}
			break;
		}
		AutomationLibrary.engine.sleepMillis(AutomationLibrary.engine.getPollInterval());
		
		return null;
    }
}
