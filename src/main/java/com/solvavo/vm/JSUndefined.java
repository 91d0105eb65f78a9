package com.solvavo.vm;

import java.io.Serializable;

/**
 * The JS undefined value, compared by identity beside LuaNil.nil.
 */
public final class JSUndefined implements Serializable {
	public static final JSUndefined jsUndefined = new JSUndefined();

	private JSUndefined() {
	}

	/**
	 * Deserialization returns the single instance, so comparing by identity keeps working.
	 */
	private Object readResolve() {
		return jsUndefined;
	}

	public String toString() {
		return "undefined";
	}
}
