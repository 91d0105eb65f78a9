/*
 * Serves the top-level voltmx namespace. The conversion, print and type calls go unchanged to one
 * shared CoreLibraryImpl, and its result is returned. runOnMainThread and runOnWorkerThread hand a
 * JS function and an optional argument to UiThreadHelper, and exitNativeSplashScreen hides the
 * splash screen through KonyMain. These last three always return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.CoreLibraryImpl;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.UiThreadHelper;

public final class VoltmxCoreLib extends JSLibrary {

	/**
	 * The field is static and set only by the first constructor, using the app context KonyMain
	 * returns at that moment, and later instances reuse that same CoreLibraryImpl.
	 */
	private static Library coreLibrary = null;
	public VoltmxCoreLib() {
		if(coreLibrary != null)
			return;
		else
			coreLibrary  = new CoreLibraryImpl(KonyMain.getAppContext());
	}	
	@Override
	public final String getNameSpace() {
		return "voltmx";
	}

	@Override
	public final Object[] execute(String actionName, Object[] params) {

		Object[] result = null;

		switch (actionName.intern()) {
			case "convertToBase64":
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.converttobase64");
				result = coreLibrary.execute("convertToBase64", params);
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "EXIT voltmx.converttobase64");
				break;
			case "convertToRawBytes":
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.converttorawbytes");
				result = coreLibrary.execute("convertToRawBytes", params);
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "EXIT voltmx.converttorawbytes");
				break;	
			case "print":
				result = coreLibrary.execute("print", params);
				break;
			case "type":
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.type");
				result = coreLibrary.execute("type", params);
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "EXIT voltmx.type");
				break;
			case "convertRawBytes":
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.convertrawbytes");
				result = coreLibrary.execute("convertRawBytes", params);
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "EXIT voltmx.convertrawbytes");
				break;
			case "runOnMainThread":
				// A missing or non-function first argument is ignored without logging or error. A
				// second argument, if present, is passed along; otherwise null is passed.
				if (params.length > 0 && params[0] instanceof Function) {
					KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.runOnMainThread");
					UiThreadHelper.runOnMain((Function) params[0], params.length > 1 ? params[1] : null );
				}
				break;
			case "runOnWorkerThread":
				if (params.length > 0 && params[0] instanceof Function) {
					KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.runOnWorkerThread");
					UiThreadHelper.runOnWorker((Function) params[0], params.length > 1 ? params[1] : null );
				}
				break;
			case "exitNativeSplashScreen":
				KonyApplication.getKonyLoggerInstance().log(1, "JSKonyLib", "ENTER voltmx.exitNativeSplashScreen");
				KonyMain.getActContext();
				KonyMain.hideSplashScreen();
				break; 
		default:
		}

		return result;
	}
}
