/*
 * Provides one kony.ui.NativeContainer script method, getContainerView, which returns the callback
 * arguments held by the NativeContainer passed as the first argument.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.libintf.Library;

import java.util.HashMap;


public final class NativeContainerLibrary implements Library {
	private static String[] methodNames = new String[] {"getContainerView"};
	
	@Override
	public String[] getMethods() {
		return methodNames;
	}
	/**
	 * methodNames is static, so it is already set when this instance field runs indexMethods, and
	 * the getContainerView index can be found.
	 */
	private HashMap<String, Integer> methodIds = CommonUtil.indexMethods(this);
	

	@Override
	public String getNameSpace() {
		return "kony.ui.NativeContainer";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		Object[] ret = null;
		final NativeContainer container;
		if(methodIndex == methodIds.get("getContainerView")) {
			KonyApplication.getKonyLoggerInstance().log(0, "JSNativeContainerLib", "Executing getContainerView method");
			// No argument check is made, so a null or empty args array throws here.
			container = (NativeContainer)args[0];
			ret = container.getCallbackArgs();
		}
		// Any index other than the one for getContainerView reaches this point with null.
		return ret;
	}

}
