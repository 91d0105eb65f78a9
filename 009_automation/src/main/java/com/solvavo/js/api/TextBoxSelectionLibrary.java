/*
 * Forwards two text-box selection calls from scripts to a native library. The constructor loads
 * that library and its name-to-index map once, into static fields shared by all instances.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.TextBoxLibraryFactory;
import com.solvavo.libintf.JSLibrary;

import java.util.HashMap;


final public class TextBoxSelectionLibrary extends JSLibrary  {

	private static com.solvavo.libintf.Library library = null;
	private static HashMap<String, Integer> methodIndexMap = null;
	
	private static String[] methodNames = {
		"setSelection", "getSelection"
	};

	public TextBoxSelectionLibrary() {
		super();
		// Later instances skip loading, so they reuse the library and map stored by the first
		// instance.
		if (library != null)
			return;
		library = TextBoxLibraryFactory.getLibrary();
		methodIndexMap = CommonUtil.indexMethods(library);
	}
	
	public String getNameSpace() {
        return "kony.ui.textbox2";
	}

	public String[] getMethods() {
        return methodNames;
	}

	public Object[] execute(int index, Object[] params) {
		Object[] o = null;
		
		// An index other than 0 or 1 leaves o null, so null is returned.
		switch(index) {
		case 0: //setSelection
			o = library.execute(methodIndexMap.get("setSelection"), params);
			break;			
		case 1: //getSelection
			o = library.execute(methodIndexMap.get("getSelection"), params);
			break;			
		}
	
		return o;
	}
}
