package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script nil value. Tables give it for absent keys; it is compared by identity.
 */
public final class LuaNil implements Serializable {
	/**
	 * The only instance: getTable returns it for missing keys, and every register starts as it.
	 */
	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	/** Keeps the value a singleton when it goes through a Bundle. */
	private Object readResolve() {
		return nil;
	}

	public String toString() {
		return "nil";
	}
}
