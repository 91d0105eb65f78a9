package com.solvavo.vm;

import java.io.Serializable;

/**
 * A variable captured by a closure. While open it reads register index of frame; closed
 * (index -99) it holds the value itself.
 */
public class UpValue implements Serializable {
	public Object value;
	/**
	 * -99 marks a closed upvalue; any other value is a register index in frame.
	 */
	public int index;
	public LuaStackFrame frame;
}
