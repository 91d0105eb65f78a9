package com.solvavo.vm;

import java.io.Serializable;
import java.util.Stack;

/**
 * One Lua call chain: the stack of frames now running.
 */
public class LuaThread implements Serializable {

	private final Stack<LuaStackFrame> callStack = new Stack<LuaStackFrame>();

	/**
	 * Returns the live stack, not a copy, so a caller's changes show here.
	 */
	public Stack callStack() {
		return callStack;
	}
}
