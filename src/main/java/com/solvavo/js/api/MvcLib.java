/*
 * Serves _kony.mvc. showForm and destroyForm are forwarded to a FormLib as its show and destroy
 * actions, and setAppLevelWidget stores a FlexContainer in one of two static slots on KonyMain.
 * Result codes come back as a one-element array: 8000 for success, 8001 for no argument, 8002 when
 * the argument is not a table, and 8003 for a bad container when type is 1.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.animation.FlexContainer;

public final class MvcLib extends JSLibrary {

	/**
	 * The field is static but reassigned by every constructor call, so the FormLib of the most
	 * recently built MvcLib serves all instances.
	 */
	private static Library mvcLibrary = null;
	public MvcLib() {
		mvcLibrary = new FormLib();
	}
	@Override
	public final String getNameSpace() {
		return "_kony.mvc";
	}

	@Override
	public final Object[] execute(String actionName, Object[] params) {

		Object[] result = null;

		switch (actionName.intern()) {
			case "showForm":
				result = mvcLibrary.execute("show", params);
				break;
			case "destroyForm":
				result = mvcLibrary.execute("destroy", params);
				break;
		 	case "setAppLevelWidget":
				KonyApplication.getKonyLoggerInstance().log(1, "StandardLib", "ENTER kony.application.setAppLevelWidget");
				if (params.length <= 0) {
					KonyApplication.getKonyLoggerInstance().log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
					result = new Object[]{Integer.valueOf(8001)};
				} else {
					Object param = params[0];
					if (param instanceof LuaTable) {
						LuaTable obj = (LuaTable) param;
						int type = ((Double) CommonUtil.convertWithFallback(obj.getTable("type"), 1, 2.0)).intValue();

						// Only type 1 selects appLevelWidget. Every other value, such as 0 or 3,
						// selects appLevelWidgetAlt.
						if(type == 1){
							Object container = obj.getTable("container");
							if (container instanceof FlexContainer) {
								KonyMain.appLevelWidget = (FlexContainer) container;
								KonyMain.appLevelWidget.setIsFromAppLevelWidget(true);
								result = new Object[]{Integer.valueOf(8000)};
							} else {
								KonyApplication.getKonyLoggerInstance().log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
								result = new Object[]{Integer.valueOf(8003)};
							}

						}else{
							Object container = obj.getTable("container");
							if (container instanceof FlexContainer) {
								KonyMain.appLevelWidgetAlt = (FlexContainer) container;
								KonyMain.appLevelWidgetAlt.setIsFromAppLevelWidget(true);
								result = new Object[]{Integer.valueOf(8000)};
							} else {
								// In this branch a non-container throws LuaError 101 instead of
								// returning 8003, so the two slots report bad input differently.
								KonyApplication.getKonyLoggerInstance().log(2, "StandardLib", "Invalid arguments for kony.application.setAppLevelWidget");
								throw new LuaError(101, "Error", "Invalid arguments for kony.application.setAppLevelWidget");
							}
						}

					} else {
						KonyApplication.getKonyLoggerInstance().log(2, "StandardLib", "Invalid type of arguments for kony.application.setAppLevelWidget");
						result = new Object[]{Integer.valueOf(8002)};
					}

				}
				KonyApplication.getKonyLoggerInstance().log(1, "StandardLib", "EXIT kony.application.setAppLevelWidget");
				break;
		default:
		}

		return result;
	}
}
