/*
 * Forwards setSelection and getSelection to the textbox2 library from LibraryRegistry. Any other
 * method name returns null without being forwarded.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.api.LibraryRegistry;

/**
 * JSLibrary glue class for kony.ui.textbox2 namespace.
 * 
 *
 */
public final class TextBox2Lib extends JSLibrary {
	

	private static Library textBoxLib;

	/**
	 * The library reference is static, so it is fetched only on the first construction and reused
	 * by later instances.
	 */
	public TextBox2Lib() {
		if (textBoxLib != null) {
			return;
		}
		textBoxLib  = LibraryRegistry.getTextBox2Library();
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.textbox2";
	}

	@Override
	public final Object[] execute(String method, Object[] argArray) {
		method = method.intern();
		Object[] returnarr = null;
		
		if (method == "setSelection") {
			returnarr = textBoxLib.execute("setSelection", argArray);
		} else if (method == "getSelection") {
			returnarr = textBoxLib.execute("getSelection", argArray);
		}

		return returnarr;
	}
}
