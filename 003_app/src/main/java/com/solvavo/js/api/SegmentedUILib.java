package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.api.LibraryRegistry;

/**
 * JSLibrary glue class for kony.ui.SegmentedUI namespace. This is just a pass
 * through for the real library.
 *
 */
public final class SegmentedUILib extends JSLibrary {

	private static Library segmentedUILib;

	public SegmentedUILib() {
		// The delegate is shared statically, so it is fetched from the registry only on the first
		// construction.
		if (segmentedUILib != null) {
			return;
		}
		segmentedUILib = LibraryRegistry.getSegmentedUILibrary();
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.SegmentedUI";
	}

	@Override
	public final Object[] execute(String method, Object[] argArray) {
		// Interned so the delegate can match the name with ==.
		method = method.intern();
		Object[] returnarr = segmentedUILib.execute(method, argArray);
		return returnarr;
	}

}
