/*
 * Forwards the two overlay-widget calls, under the same names, to a core library instance kept in
 * a static field. The first constructor sets that field and later ones reuse it, and any other
 * method name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.CoreLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class Image2Lib extends JSLibrary {

	private static Library imageLibrary = null;

	public Image2Lib() {
		if (null != imageLibrary) {
			return;
		}

		imageLibrary = CoreLibrary.getInstance();
	}

	@Override
	public String getNameSpace() {
		return "voltmx.ui.Image2";
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		Object[] retArgs = null;
		methodName = methodName.intern();

		if (methodName == "addOverlayWidgets") {
			retArgs = imageLibrary.execute("addOverlayWidgets", args);
		} else if (methodName == "removeOverlayWidgets") {
			retArgs = imageLibrary.execute("removeOverlayWidgets", args);
		}

		return retArgs;
	}
}
