package com.solvavo.vm;

import java.io.Serializable;

/**
 * The JS null value, compared by identity beside LuaNil.nil.
 */
public final class JSNull implements Serializable {
	public static final JSNull jsNull = new JSNull();

	private JSNull() {
	}

	/**
	 * Deserialization hands back the single instance, so identity checks still hold.
	 */
	private Object readResolve() {
		return jsNull;
	}

	public String toString() {
		return "null";
	}
}
