/*
 * Serves the global script functions alert and importScripts. alert wraps its first argument into
 * a message table and forwards it as an Alert call to an AlertLib that all instances share; the
 * first constructor call creates it and later instances reuse it. importScripts compiles a named
 * script file through the VM and passes compile failures to the error dialog manager.
 */
package com.solvavo.js.api;

import com.solvavo.android.ErrorDialogManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.AlertLib;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetConstants;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalLib extends JSLibrary {

	/**
	 * Static, so all instances share one alert library; it stays null until the first constructor
	 * call, which execute depends on.
	 */
	private static Library coreLibrary = null;

	public  GlobalLib() {
		if (null != coreLibrary) {
			return;
		}

		coreLibrary = new AlertLib();
	}

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		Object[] retArgs = null;
		methodName = methodName.intern();

		if (methodName == "alert") {
			String message = "";
			if (args.length > 0 && args[0] != null) {
				// A widget is shown as its properties info and anything else as its toString; with
				// no argument, or a null one, the message stays empty.
				if (args[0] instanceof LuaWidget) {
					message = ((LuaWidget) args[0]).getPropertiesInfo();
				} else {
					message = args[0].toString();
				}
			}
			LuaTable messageConfigTable = new LuaTable();
			messageConfigTable.setTable("message", message);
			messageConfigTable.setTable(WidgetConstants.ALERT_TYPE, 0.0);
			Object [] params = new Object[]{messageConfigTable, LuaNil.nil};
			retArgs = coreLibrary.execute("Alert", params);
		} else if (methodName == "importScripts") {
			if (args.length <= 0 || !(args[0] instanceof String))
				return null;
			String scriptName = (String) args[0];
			// The name is split on a literal "./", and the piece after the first occurrence is
			// used, so "./lib.js" gives ["", "lib.js"] and becomes "lib.js"; a name without "./"
			// is kept unchanged.
			String[] str = scriptName.split("\\./");
			if (str.length > 1) {
				scriptName = str[1];
			}
			KonyApplication.getKonyLoggerInstance().log(0, "JSGlobalLib", "Script File = " + scriptName);

			// Compilation reports back through the listener, and execute returns null for this
			// method whatever the result.
			KonyMain.getVM().compileScript("require", scriptName, new KonyJavaScriptVM.FileCompileListener() {
				@Override
				public void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
					KonyApplication.getKonyLoggerInstance().log(0, "JSGlobalLib", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
					// Only a failure that carries an exception object reaches the error dialog;
					// otherwise the status is just logged.
					if (expObj != null) {
						ErrorDialogManager.getInstance().handleError(statusCode, statusMsg, expObj);

					}
				}
			});
		}

		return retArgs;
	}
}
