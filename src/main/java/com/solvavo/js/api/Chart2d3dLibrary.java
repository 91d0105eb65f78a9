/*
 * Forwards "kony.ui.Chart2d3d" script calls to a delegate library from LibraryFactory, turning
 * each local index into the delegate's index by looking up a method name. The delegate and its
 * name-to-index map are static, so all instances share them.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import com.solvavo.api.util.CommonUtil;

public final class Chart2d3dLibrary implements Library {
	private static Library delegate;
	private static HashMap<String, Integer> methodIds;
	
	private static String[] methodNames = new String[]{"updateData",
			"setData", "addData", "setProperties", "setEvents"};

	public Chart2d3dLibrary() {
		// Only the first constructed instance creates and indexes the delegate; later instances
		// reuse both.
		if (delegate != null) return;

		delegate = LibraryFactory.createLibrary();
		methodIds = CommonUtil.indexMethods(delegate);
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Chart2d3d";
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] params) {
		Object[] retVal = null;
		// Each lookup must find its key, because a missing name makes get return null and unboxing
		// it to int throws NullPointerException.
		switch (methodIndex) {
			case 0:
				retVal = delegate.execute(methodIds.get("updatedata"), params);
				break;
			case 1:
				retVal = delegate.execute(methodIds.get("setdata"), params);
				break;
			case 2:
				retVal = delegate.execute(methodIds.get("adddata"), params);
				break;
			case 3:
				retVal = delegate.execute(methodIds.get("setProperties"), params);
				break;
			case 4:
				retVal = delegate.execute(methodIds.get("setEvents"), params);
				break;
			default:
				break;
		}
		return retVal;
  	}
}
