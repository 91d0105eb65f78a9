/*
 * Exposes showForm and destroyForm under the _kony.mvc namespace and forwards each call, with its
 * arguments unchanged, to the MVC library from ApiLibraries, looking up that library's own index
 * for show or destroy.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.ApiLibraries;
import com.solvavo.libintf.Library;

import java.util.HashMap;


public final class MvcLibrary implements Library {

	private static String[] methodNames = new String[]{"showForm", "destroyForm"};
	
	private static Library delegate;
	private static HashMap<String, Integer> actionIds;
	
	/**
	 * Each construction replaces the static delegate and its name-to-index map, which all
	 * instances share.
	 */
	public MvcLibrary() {
		delegate = ApiLibraries.getMvcLibrary();
		actionIds = CommonUtil.indexMethods(delegate);
	}
	
	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "_kony.mvc";
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		Object[] ret = null;
		switch (methodIndex) {
		case 0:
			// If the delegate has no method named show, get returns null and unboxing it throws
			// NullPointerException.
			ret = delegate.execute(actionIds.get("show"), args);
			break;
		case 1:
			ret = delegate.execute(actionIds.get("destroy"), args);
		}
		return ret;
	}
}
