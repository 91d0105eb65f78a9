/*
 * Serves JS calls in the filter namespace: only createFilter is handled, building a filter object
 * through the JS VM from the caller's arguments and returning it in a one-element array, while
 * other names return null.
 */
package com.solvavo.api.filters;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

public final class FilterFactoryLib extends JSLibrary{

	@Override
	public final String getNameSpace() {
		return "voltmx.filter";
	}
	
	@Override
	public final Object[] execute(String methodname,final Object[] args) {
		KonyJSObject filter = null;
		
		// Interned so the == test below matches the literal.
		String lcMethodName = methodname.intern();
		KonyApplication.getKonyLoggerInstance().log(1, "JSFilterFactoryLib", " ENTRY  kony.filter."+methodname);
		if(lcMethodName == "createFilter") {
			filter = (KonyJSObject) KonyJSVM.createJSObject("voltmx.filter.Filter", args);
			KonyApplication.getKonyLoggerInstance().log(1, "JSFilterFactoryLib", " EXIT  kony.filter."+methodname);
		}
		
		if(filter != null) {
			return new Object[]{filter};
		}
		
		return null;
	}

}
