package com.solvavo.vm;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * The registers and state of one running Lua function.
 */
public class LuaStackFrame implements Serializable {
	public Object[] registers;
	public int top;
	public int pc;
	/** Closures made in this frame whose upvalues may still point at its registers. */
	public Vector openClosures = new Vector();
	/**
	 * The arguments beyond numParams for "..."; null unless varargFlags is 2 or 3.
	 */
	public Object[] varargs;

	/**
	 * Every register starts as LuaNil.nil: luac omits LOADNIL for leading locals, and the
	 * executor compares registers with equals.
	 */
	public void allocate(int n) {
		registers = new Object[n];
		Arrays.fill(registers, LuaNil.nil);
	}

	/**
	 * Registers are only ever added, never removed. New slots are nil as in allocate, and existing
	 * registers keep their values.
	 */
	public void grow(int minLen) {
		if (registers.length < minLen) {
			int oldLength = registers.length;
			registers = Arrays.copyOf(registers, minLen);
			Arrays.fill(registers, oldLength, minLen, LuaNil.nil);
		}
	}
}
