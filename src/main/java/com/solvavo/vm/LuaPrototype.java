package com.solvavo.vm;

import java.io.Serializable;

/**
 * One compiled Lua 5.1 function, as filled by LuaLoader.
 */
public class LuaPrototype implements Serializable {
	/** The prototype and source line now running, for error reports and the debugger. */
	public static LuaPrototype currentPrototype;
	/**
	 * Static, so it is shared by every thread that runs Lua code.
	 */
	public static int currentLine;

	/**
	 * Set by LuaRuntime.prepare and false until then.
	 */
	public boolean prepared;
	public int[] code;
	/**
	 * The source line of each instruction, indexed like code.
	 */
	public int[] lineInfo;
	/** String, Double, Boolean or LuaNil.nil. */
	public Object[] constants;
	public LuaPrototype[] prototypes;
	public int numUpvalues;
	public int numParams;
	public int maxStack;
	/** Lua 5.1 VARARG_* bits: 2 takes "...", 3 also names arg, 7 packs the extras into arg. */
	public int varargFlags;
	public String source;
	public int lineDefined;

	@Override
	public String toString() {
		return source + ":" + lineDefined;
	}
}
