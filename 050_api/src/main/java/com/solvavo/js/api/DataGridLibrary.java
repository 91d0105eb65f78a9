/*
 * Exposes a shared data grid library under a fixed JavaScript namespace, forwarding each named
 * call and its arguments to one implementation fetched on first construction.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryProvider;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class DataGridLibrary extends JSLibrary {

	// Shared implementation that all instances delegate to; created only once.
	private static Library library;

	public DataGridLibrary() {
		if (library != null) {
			return;
		}
		library = LibraryProvider.getDataGridLibrary();
	}

	public final String getNameSpace() {
		return "voltmx.ui.DataGrid";
	}

	public final Object[] execute(String methodName, Object[] array) {
		final String intern;
		final Object[] array2;
		// Interns the method name before forwarding, and returns the delegate's result array as
		// is.
		array2 = library.execute(intern = methodName.intern(), array);
		return array2;
	}


}
