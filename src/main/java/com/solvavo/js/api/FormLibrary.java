/*
 * Routes form script calls through execute to a Library fetched once from LibraryFactory and
 * shared statically by all instances.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FormLibrary extends JSLibrary {

	private static Library library;

	public FormLibrary() {
		if (library != null) {
			return;
		}
		library = LibraryFactory.getFormLibrary();
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.form";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		// Interned so the forwarded name is the canonical string instance.
		methodName = methodName.intern();
		return library.execute(methodName, params);
	}

}
