/*
 * Handles map actions on a widget path table. click toggles the widget. zoom passes a truncated
 * number to setWidgetFlag. The remaining three methods read lat and lon from a table argument and
 * pass them as two floats to flingWidget, scrollWidgetBy and zoomWidget respectively. Every call
 * ends with a poll-interval sleep.
 */
package app.automation;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapLibrary implements Library {

	private static String methodNames[] = { "click",
			"zoom",
			"clickOnPin",
			"clickOnCallout",
			"dismissCallout"
	};

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.automation";
	}

	public final Object[] execute(int methodId, final Object[] params) {
		final String[] widgetPath = AutomationUtil
				.toStringArray(params[0]);
		switch (methodId) {

		case 0:
			// Unlike the other cases, the argument count is not checked, so extra arguments are
			// ignored.
			if (params[0] != LuaNil.nil && params[0] instanceof LuaTable) {
				AutomationLibrary.engine.toggleWidget(widgetPath);
			}
			break;
		case 1:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof Double) {
				// A zoom value of 12.7 becomes 12.
				final int flag = ((Double) params[1]).intValue();
				AutomationLibrary.engine.setWidgetFlag(widgetPath, flag);
			}
			break;

		case 2:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {
				// lat and lon go through toString and are parsed back, so a number or a numeric
				// string both work; for example 12.5 becomes "12.5" and then 12.5f, while a
				// non-numeric string throws NumberFormatException.
				final float distanceX = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lat").toString());
				final float distanceY = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lon").toString());
				AutomationLibrary.engine.flingWidget(widgetPath, distanceX, distanceY);
			}
			break;
		case 3:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {
				// This case does the same lat/lon reading as the one above, but the values go to
				// scrollWidgetBy.
				final float distanceX = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lat").toString());
				final float distanceY = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lon").toString());				
				AutomationLibrary.engine.scrollWidgetBy(widgetPath, distanceX, distanceY);
			}
			break;
		case 4:
			if (params.length == 2 && params[0] != LuaNil.nil
					&& params[0] instanceof LuaTable && params[1] != LuaNil.nil
					&& params[1] instanceof LuaTable) {
				// The same parsing again, here feeding zoomWidget.
				final float distanceX = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lat").toString());
				final float distanceY = (float) Double.parseDouble(((LuaTable) params[1])
						.getTable("lon").toString());
				AutomationLibrary.engine.zoomWidget(widgetPath, distanceX, distanceY);
			}
			break;		
		}
		AutomationDriver.sleepMillis(AutomationLibrary.engine.getPollInterval());
		return null;
	}
}
