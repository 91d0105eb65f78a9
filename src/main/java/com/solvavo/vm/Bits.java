package com.solvavo.vm;

/**
 * Bit fields of Lua 5.1 instructions and Lua truth.
 */
public final class Bits {

	private Bits() {
	}

	/**
	 * Returns bits [from, to) of value, shifted down to bit 0.
	 */
	public static int extract(int value, int from, int to) {
		// to - from must be 1..31. Example: extract(0x1234, 4, 8) gives 3.
		return (value >>> from) & ((1 << (to - from)) - 1);
	}

	/**
	 * Lua truth: only nil (Java null or LuaNil.nil) and false are false.
	 */
	public static boolean isTrue(Object value) {
		// As in Lua, 0 and "" count as true.
		return value != null && value != LuaNil.nil && !Boolean.FALSE.equals(value);
	}
}
